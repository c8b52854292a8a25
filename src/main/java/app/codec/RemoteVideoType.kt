package app.codec

/**
 * Remote http video, decoded without seeking.
 */
object RemoteVideoType : DecodeType()
