/*
 * Draws the divider drawable as a horizontal strip under each attached child except the last one.
 * It spans the parent's width less inset on both sides, and its height is the drawable's intrinsic
 * height.
 */
package lime.taxi.key.lib.ngui

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

class DividerItemDecorator(private val divider: Drawable, private val inset: Int) : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView) {
        val left = inset
        val right = parent.width - inset
        // The loop runs from 0 to childCount - 2 inclusive, so 5 children get dividers under
        // indices 0 to 3; with 0 or 1 children nothing is drawn.
        val childCount = parent.childCount - 2
        var i = 0
        while (i <= childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts below the child's bottom margin, not at its raw bottom.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
            i++
        }
    }
}
