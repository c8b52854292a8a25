/*
 * A country list row holding a group heading name.
 */
package app.subscribe.country

data class CountryGroup(val groupName: String) : CountryListItem()
