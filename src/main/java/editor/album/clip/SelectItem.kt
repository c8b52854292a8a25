/*
 * Wraps one media entry as a list row. Equality and hash code use only the wrapped media, so two
 * wrappers of equal media count as the same row.
 */
package editor.album.clip

import com.dormelia.salad.core.modle.MediaStoreMedia

class SelectItem(val item: MediaStoreMedia) : ListItem() {
    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectItem) return false

        if (item != other.item) return false

        return true
    }

    override fun toString(): String {
        return "SelectItem(item=$item)"
    }
}
