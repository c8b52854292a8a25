/*
 * The sealed parent of country list rows such as CountryGroup and CountryItem.
 */
package app.subscribe.country

sealed class CountryListItem
