/*
 * Folds a FrameLayout's content by scaling its measured height by an expansion fraction from 0 to
 * 1. setExpanded either jumps straight to the target or runs a 300 ms animator whose updates feed
 * setExpansion, which switches visibility and requests a layout so onMeasure applies the new
 * fraction.
 */
package app.education.researchpioneers.utils.expandableLayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel that folds its content away to height 0; it starts collapsed. */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isExpanded = false
        private set
    private var expansion = 0f
    private var animator: ValueAnimator? = null

    init {
        visibility = GONE
    }

    fun setExpanded(expand: Boolean, animate: Boolean) {
        if (expand == isExpanded) return
        isExpanded = expand
        // The animator starts from the current fraction, not from 0 or 1, so reversing direction
        // mid-animation carries on from where the old one was cancelled.
        animator?.cancel()
        val target = if (expand) 1f else 0f
        if (animate) {
            animator = ValueAnimator.ofFloat(expansion, target).apply {
                duration = 300
                addUpdateListener { setExpansion(it.animatedValue as Float) }
                start()
            }
        } else {
            setExpansion(target)
        }
    }

    private fun setExpansion(value: Float) {
        expansion = value
        // Only an exact 0 hides the view, so a collapse animation keeps it visible until its last
        // frame.
        visibility = if (value == 0f) GONE else VISIBLE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, content that measures 200 px at expansion 0.5 reports a height of 100 px.
        setMeasuredDimension(measuredWidth, Math.round(measuredHeight * expansion))
    }
}
