/*
 * Identifies a scene group by its paragraph index, resource index and group id. Value equality and
 * a matching hash let equal instances serve as the same map key or be found in lists.
 */
package app.codec

class OriginSceneGroup(val paragraphIndex: Int, val resourceIndex: Int, val groupId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OriginSceneGroup) return false
        return paragraphIndex == other.paragraphIndex &&
                resourceIndex == other.resourceIndex &&
                groupId.equals(other.groupId)
    }

    override fun hashCode(): Int {
        return (paragraphIndex * 31 + resourceIndex) * 31 + groupId.hashCode()
    }

    override fun toString(): String {
        return "OriginSceneGroup(paragraphIndex=$paragraphIndex, resourceIndex=$resourceIndex, groupId=$groupId)"
    }

}
