/*
 * Inserts a music record through the view model's DAO on the IO dispatcher.
 */
package app.audio.extract

import app.feature.music.model.MusicItem
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MusicHistoryViewModel.insertRecord(record: MusicItem) {
    withContext(Dispatchers.IO) { dao.insert(record) }
}
