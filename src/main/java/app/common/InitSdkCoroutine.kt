/*
 * Starts the MdidSdkHelper identifier SDK, with OaidListener receiving its result.
 */
package app.common

import android.app.Application
import com.bun.miitmdid.core.MdidSdkHelper

suspend fun initSdk(app: Application) = MdidSdkHelper.InitSdk(app, true, OaidListener)
