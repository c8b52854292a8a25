/*
 * Marker for a local content video, which decodeUri sends to the decoder pool with localVideo set
 * to true.
 */
package app.codec

object ContentVideoType : DecodeType()
