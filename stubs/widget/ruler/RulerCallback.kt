// Stand-in for the ruler library's callback (widget.ruler.RulerCallback, from a BooheeRuler fork, not served).
package widget.ruler

interface RulerCallback {
    fun afterScaleChanged(scale: Float)

    fun onScaleChanging(scale: Float)
}
