/*
 * Checks whether a screen-coordinate point lies inside a view's on-screen rectangle, edges
 * included.
 */
package app.touch

import android.view.View

internal object TouchHitTester {

    operator fun invoke(view: View, x: Float, y: Float): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height
        // A view at (100,200) sized 50x40 accepts x from 100 to 150 and y from 200 to 240.
        return x >= left && x <= right && y >= top && y <= bottom
    }
}
