package app.audio.extract

import app.music.model.MusicItem
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel

/**
 * Passes the record to the history dao; it must be called from a coroutine.
 */
suspend fun MusicHistoryViewModel.insertRecord(record: MusicItem) {
    dao.insertRecord(record)
}
