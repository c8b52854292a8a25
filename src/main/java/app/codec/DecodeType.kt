/*
 * Closed set of source kinds that decodeUri branches on to choose a route for filling a texture.
 */
package app.codec

sealed class DecodeType
