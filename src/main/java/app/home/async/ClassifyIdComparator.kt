/*
 * Orders classify items by id emptiness alone; all other items compare equal.
 */
package app.home.async

import com.dormelia.salad.core.modle.ClassifyListItem

// Items with an empty id sort first.
class ClassifyIdComparator : Comparator<ClassifyListItem> {
    override fun compare(a: ClassifyListItem, b: ClassifyListItem): Int {
        val aValue = if (a.id == "") 1 else 0
        val bValue = if (b.id == "") 1 else 0
        // Arguments are swapped: a empty and b not gives compareValues(0, 1), which is negative.
        return compareValues(bValue, aValue)
    }
}
