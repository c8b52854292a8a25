/*
 * Ends a home banner's background work when its lifecycle is destroyed: the banner's coroutine
 * scope is cancelled, then the shared download task is cancelled and cleared.
 */
package com.dormelia.salad.home.components

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.home.banner.download.BannerDownloadHolder
import kotlinx.coroutines.cancel

internal class BannerLifecycleObserver(
    private val banner: HomeBanner
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // runCatching keeps a failing scope cancel from skipping the download cleanup below.
            runCatching {
                banner.scope.cancel()
            }
            BannerDownloadHolder.downloadTask?.cancel()
            BannerDownloadHolder.downloadTask = null
        }
    }
}
