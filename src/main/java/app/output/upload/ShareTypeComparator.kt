/*
 * Sorts share targets by ascending type code; any element that is not a ShareTarget throws
 * ClassCastException.
 */
package app.output.upload

class ShareTypeComparator<T> : kotlin.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ShareTarget).type, (o2 as ShareTarget).type)
    }
}
