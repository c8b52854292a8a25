package editor.album.clip

import android.os.Bundle
import e.a.a.a.log.AppLog
import e.r.a.a.d.o_2

/**
 * Player errors are only logged; playback state is left untouched.
 */
object VideoErrorListener : o_2 {
    override fun b(code: Int, bundle: Bundle?) {
        AppLog.debug("VideoClip", "Error event: code->$code bundle->$bundle")
    }
}
