/*
 * Mutable width, height and depth, all starting at zero.
 */
package app.entity

class TextureDimensions {
  var width = 0
  var height = 0
  var depth = 0
}
