/*
 * Handles push notification clicks: it starts the app's flash activity, waits one second, then
 * routes to the message's action target and records a source for template detail links. Register
 * and unregister callbacks do nothing.
 */
package com.dormelia.salad.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.crash.CrashReporter
import e.a.a.a.navigation.UriRouter
import app.common.AppContextHolder
import com.common.util.ext.launchMain
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver
import com.growingio.android.sdk.gpush.core.PushChannel
import com.growingio.android.sdk.gpush.core.message.GPushMessage
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage
import kotlinx.coroutines.delay

class SaladPushReceiver : GPushMessageReceiver() {
  override fun onRegister(context: Context?, channel: PushChannel?, token: String?) {
  }

  override fun onUnregister(context: Context?) {
  }

  override fun onNotificationMessageClicked(context: Context?, message: GPushMessage?) {
    launchMain {
      try {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        // NEW_TASK is needed because the activity is started from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.component = ComponentName("com.dormelia.salad", "com.dormelia.salad.flash.FlashActivity")

        AppContextHolder.appContext.startActivity(intent)
      } catch (e: Exception) {
        // The failure is reported, and the routing below still runs.
        CrashReporter.reportException(RuntimeException("Push launch app failed"))
      }
      delay(1000L)
      when (message) {
        is OriginalPushMessage -> {
          // Only OriginalPushMessage is handled; a null target becomes empty and skips routing.
          val actionTarget = message.actionTarget ?: ""
          if (actionTarget.isNotEmpty()) {
            UriRouter.route(actionTarget)
            // Source info is set after routing, and only for template detail links.
            if (actionTarget.startsWith("salad://templateDetailPage")) {
              AdvanceStatisticModel.get().setSourceInfo(message.messageName, "Push")
            }
          }
        }
      }
    }
  }
}
