/*
 * Wraps a single playerbase RelationAssist tied to the application context and sets it up once at
 * construction: fill-parent aspect ratio, gestures off, and a receiver group holding the loading
 * cover. Callers register OnPlayerEventListeners, attach the player's view to a container, then
 * call start. start installs the two dispatchers, which pass every player and error event on to
 * the listener lists, and then begins playback.
 */
package app.scenery.player.base

import android.os.Bundle
import android.view.ViewGroup
import app.common.AppContextHolder
import app.scenery.player.cover.LoadingCoverView
import com.kk.taurus.playerbase.assist.RelationAssist
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnErrorEventListener
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.kk.taurus.playerbase.render.AspectRatio
import java.util.concurrent.CopyOnWriteArrayList

abstract class PlayerBase {
    /**
     * Copy-on-write lists let the dispatchers' forEach walk a snapshot while listeners are added
     * from another thread.
     */
    val statusListeners = CopyOnWriteArrayList<OnPlayerEventListener>()
    val eventListeners = CopyOnWriteArrayList<OnErrorEventListener>()
    val frameListeners = CopyOnWriteArrayList<OnReceiverEventListener>()

    val player = RelationAssist(AppContextHolder.appContext)

    /**
     * Kotlin runs initializers in declaration order, so player exists here but statusDispatcher
     * and eventDispatcher below are not yet initialized.
     */
    init {
        player.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT)
        player.setRenderType(0)
        player.switchDecoder(1)
        player.superContainer.setGestureEnable(false)
        player.superContainer.setGestureScrollEnable(false)
        val coverManager = ReceiverGroup()
        coverManager.addReceiver("loading_cover", LoadingCoverView(AppContextHolder.appContext))
        player.setReceiverGroup(coverManager)
    }



    val statusDispatcher = object : OnPlayerEventListener {
        override fun onPlayerEvent(i: Int, p1: Bundle?) {
            statusListeners.forEach { callback ->
                callback.run {
                    onPlayerEvent(i, p1)
                }
            }
        }
    }

    val eventDispatcher = object : OnErrorEventListener {
        override fun onErrorEvent(i: Int, p1: Bundle?) {
            eventListeners.forEach { callback ->
                callback.onErrorEvent(i, p1)
            }
        }
    }

    val noopListener = object : OnReceiverEventListener {
        override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {}
    }

    /** Moves the shared player's view into container. */
    fun attachContainer(container: ViewGroup) = player.attachContainer(container)

    /** Plays dataSource, sending the player's events and errors to the registered listeners. */
    fun start(dataSource: DataSource) {
        // The dispatchers are set again on every start, so each playback reports through them.
        player.setOnPlayerEventListener(statusDispatcher)
        player.setOnErrorEventListener(eventDispatcher)
        player.setDataSource(dataSource)
        player.play()
    }

    fun stop() = player.stop()

    fun isInPlaybackState() = player.isInPlaybackState

    fun addPlayerEventHandler(listener: OnPlayerEventListener) {
        statusListeners.add(listener)
    }
}
