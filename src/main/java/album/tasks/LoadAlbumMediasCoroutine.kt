/*
 * Loads the album buckets through the view model and publishes them to its mutableBuckets
 * LiveData.
 */
package album.tasks

import com.dormelia.salad.editor.album.LoadAlbumMediasViewModel

/**
 * 协程：加载相册媒体。
 */
suspend fun loadAlbumMediasCoroutine(
    model: LoadAlbumMediasViewModel,
    includeImage: Boolean,
    includeVideo: Boolean
) {
    // 调用 model 的 loadBuckets 并发布结果
    val buckets = model.loadBuckets(includeImage, includeVideo)
    // postValue can be called from any thread, and observers receive the buckets on the main
    // thread.
    model.mutableBuckets.postValue(buckets)
}
