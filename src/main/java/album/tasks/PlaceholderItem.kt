package album.tasks

/**
 * 占位项。
 */
object PlaceholderItem : MediaListItem()
