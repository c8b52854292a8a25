package album.tasks

/**
 * 媒体列表项基类。
 * 子类 PlaceholderItem 和 MediaItem 分别表示占位项和媒体项。
 */
sealed class MediaListItem
