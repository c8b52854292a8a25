/*
 * Keeps one UnityPlayer for the whole app, built on the first getInstance call from the app
 * context, with a flag marking that Unity has started.
 */
package com.dormelia.salad.editor.render

import android.content.Context
import app.common.AppContextHolder
import e.a.a.a.log.AppLog
import com.unity3d.player.UnityPlayer

/**
 * 全局单例的 Unity 播放器
 */
class SaladUnityPlayer private constructor(context: Context) : UnityPlayer(context) {

  companion object {
    private const val TAG = "SaladUnityPlayer"

    /**
     * The default lazy is synchronized, so all threads share one instance.
     */
    private val mInstance : SaladUnityPlayer by lazy(PlayerFactory)

    fun getInstance() = mInstance
  }

  object PlayerFactory : () -> SaladUnityPlayer {
    override fun invoke(): SaladUnityPlayer {
      AppLog.debug(TAG, "Create player")
      return SaladUnityPlayer(AppContextHolder.appContext)
    }

  }

  @Volatile
  private var unityStart = false

  fun isUnityStart() = unityStart

  fun markUnityStart() {
    unityStart = true
  }

}
