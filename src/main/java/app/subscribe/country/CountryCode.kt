/*
 * A country entry with two names and a numeric dialing code.
 */
package app.subscribe.country

data class CountryCode(val country: String, var countryName: String,val countryCode: Int)
