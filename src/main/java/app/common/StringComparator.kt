/*
 * Natural String ordering, used by SignUtil to sort parameter strings.
 */
package app.common

object StringComparator : Comparator<String> {
    override fun compare(s1: String, s2: String): Int {
        return s1.compareTo(s2)
    }
}
