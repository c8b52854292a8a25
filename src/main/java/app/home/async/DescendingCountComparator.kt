/*
 * Orders ad spaces by priority, highest first, by swapping the compareValues arguments.
 */
package app.home.async

import app.home.model.AdSpace

class DescendingCountComparator : Comparator<AdSpace> {
    override fun compare(a: AdSpace, b: AdSpace): Int {
        return compareValues(b.priority, a.priority)
    }
}
