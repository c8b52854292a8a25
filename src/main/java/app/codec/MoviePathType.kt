package app.codec

/**
 * Movie plan image resolved to a file path.
 */
object MoviePathType : DecodeType()
