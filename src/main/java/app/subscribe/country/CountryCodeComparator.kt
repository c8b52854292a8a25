/*
 * Orders entries by countryName when the default locale's language is Chinese, and by country
 * otherwise; each argument is cast to CountryCode, so any other type throws ClassCastException.
 */
package app.subscribe.country

import java.util.Comparator

class CountryCodeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val country1 = if (PhoneValidator.isChinese) {
            (o1 as CountryCode).countryName
        } else {
            (o1 as CountryCode).country
        }
        val country2 = if (PhoneValidator.isChinese) {
            (o2 as CountryCode).countryName
        } else {
            (o2 as CountryCode).country
        }
        return compareValues(country1, country2)
    }
}
