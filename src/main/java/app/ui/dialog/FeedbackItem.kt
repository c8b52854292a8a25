/*
 * Holds one feedback entry's title; as a data class it compares by value.
 */
package app.ui.dialog

data class FeedbackItem(val title: String)
