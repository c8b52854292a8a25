/*
 * A country list row wrapping one CountryCode.
 */
package app.subscribe.country

data class CountryItem(val country: CountryCode) : CountryListItem()
