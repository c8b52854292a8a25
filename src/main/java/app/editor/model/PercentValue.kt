/*
 * Serializable single float, holding each waveform point that musicPoints returns.
 */
package app.editor.model

import java.io.Serializable

class PercentValue(val percent: Float = 0f) : Serializable
