package com.dormelia.salad.core.exceptions

/**
 * A save-to-album failure, where the string named cause becomes the message.
 */
class SaveToAlbumException(cause: String) : Exception(cause)
