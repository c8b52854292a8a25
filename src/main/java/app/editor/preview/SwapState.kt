/*
 * Defines a single shared UIState instance that carries a fixed name.
 */
package app.editor.preview

object SwapState : UIState(name = "交换")
