package com.dormelia.salad.core.exceptions

/**
 * A render failure, where the string named cause becomes the message.
 */
class RenderException(cause: String) : Exception(cause)
