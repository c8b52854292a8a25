package app.subscribe.country

import app.common.AppContextHolder
import e.a.a.a.log.AppLog
import util.ext.DensityUtils
import java.util.Locale

object PhoneValidator {
    /**
     * Built lazily on first use; throws if no app context exists yet, and a later access retries.
     */
    private val phoneUtilLazy: Lazy<n.a.a.a.d> = lazy {
        val context = AppContextHolder.getAppContext()
        if (context == null) {
            throw IllegalArgumentException("context could not be null.")
        }
        // Phone number metadata is loaded from the app's assets
        n.a.a.a.d(n.a.a.a.c(n.a.a.a.a_2(context.assets)), e.q.b.a.b.b.c.I0())
    }

    val isChinese: Boolean
        get() = DensityUtils.currentLocale().language == Locale.CHINESE.language

    /**
     * Returns false for any parse or lookup failure instead of propagating the exception.
     */
    fun isValidMobile(countryCode: Int, number: String): Boolean {
        try {
            val regionCode = getPhoneUtil().j(countryCode)
            val phoneNumber = getPhoneUtil().s(number, regionCode)
            return getPhoneUtil().l(phoneNumber)
        } catch (e: Exception) {
            AppLog.error("CountryDataProvider", "checkMobile", e)
        }
        return false
    }

    /**
     * Every call shares the single lazily built instance.
     */
    fun getPhoneUtil(): n.a.a.a.d = phoneUtilLazy.value
}
