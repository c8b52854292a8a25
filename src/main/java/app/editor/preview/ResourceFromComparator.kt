/*
 * Orders resources by their from values, ascending, through compareValues.
 */
package app.editor.preview

import com.dormelia.salad.core.modle.movieplan.Resource

class ResourceFromComparator : Comparator<Resource> {
    override fun compare(o1: Resource, o2: Resource): Int {
        return compareValues(o1.from, o2.from)
    }
}
