/*
 * Validates mobile numbers with libphonenumber and reports whether the default locale's language
 * is Chinese. PhoneNumberUtil is created on the first getPhoneUtil call, which throws if
 * AppContextHolder is not yet initialized.
 */
package app.subscribe.country

import app.common.AppContextHolder
import e.a.a.a.log.AppLog
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object PhoneValidator {
    private val phoneUtilLazy: Lazy<PhoneNumberUtil> = lazy {
        if (!AppContextHolder.initialized) {
            throw IllegalArgumentException("context could not be null.")
        }
        // Phone number metadata ships inside the library
        PhoneNumberUtil.getInstance()
    }

    val isChinese: Boolean
        get() = Locale.getDefault().language == Locale.CHINESE.language

    /**
     * Maps the dialing code to a region, parses the number for that region and checks it; any
     * exception is logged and yields false.
     */
    fun isValidMobile(countryCode: Int, number: String): Boolean {
        try {
            val regionCode = getPhoneUtil().getRegionCodeForCountryCode(countryCode)
            val phoneNumber = getPhoneUtil().parse(number, regionCode)
            return getPhoneUtil().isValidNumber(phoneNumber)
        } catch (e: Exception) {
            AppLog.error("CountryDataProvider", "checkMobile", e)
        }
        return false
    }

    fun getPhoneUtil(): PhoneNumberUtil = phoneUtilLazy.value
}
