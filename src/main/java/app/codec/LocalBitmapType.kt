package app.codec

/**
 * Local image decoded into a bitmap.
 */
object LocalBitmapType : DecodeType()
