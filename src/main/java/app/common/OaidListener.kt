/*
 * Receives the identifier SDK's result and stores the OAID in DeviceIdUtils, using an empty string
 * when no supplier or ID comes back. Only a non-empty ID starts a config prefetch.
 */
package app.common

import app.net.api.ConfigManager
import app.net.api.PrefetchCoroutine
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object OaidListener : IIdentifierListener {
    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        val oaid = supplier?.oaid ?: ""
        DeviceIdUtils.oaid=oaid
        if(oaid.isNotEmpty()){
            val configManager = ConfigManager.getInstance()
            // GlobalScope ties the prefetch to no lifecycle, so it runs independently of any
            // screen.
            GlobalScope.launch { PrefetchCoroutine(configManager).execute() }
        }
    }

}
