/*
 * A width and height pair, compared by value as a data class.
 */
package app.common

data class Resolution(val width: Int, val height: Int)
