package album.tasks

/**
 * 单张媒体项。
 */
data class MediaItem(val media: com.dormelia.salad.core.modle.MediaStoreMedia) : MediaListItem()
