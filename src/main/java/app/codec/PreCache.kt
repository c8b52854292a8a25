/*
 * Records the decode type per key, replacing any earlier one; put is synchronized.
 */
package app.codec

class PreCache {

    val entries = mutableMapOf<String, DecodeType>()

    @Synchronized
    fun put(key: String, type: DecodeType) {
        entries[key] = type
    }
}
