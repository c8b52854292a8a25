/*
 * Logs every player error event with its code and bundle under the VideoClip tag, and takes no
 * other action.
 */
package editor.album.clip

import android.os.Bundle
import e.a.a.a.log.AppLog
import com.kk.taurus.playerbase.event.OnErrorEventListener

object VideoErrorListener : OnErrorEventListener {
    override fun onErrorEvent(code: Int, bundle: Bundle?) {
        AppLog.debug("VideoClip", "Error event: code->$code bundle->$bundle")
    }
}
