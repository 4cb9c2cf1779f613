// Stand-in for PageIndicatorView, which no registry here serves: one dot per page of a ViewPager, the selected one in selectedColor.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rd.animation.type.AnimationType

class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Dot size and colours are fixed in code and attrs only reaches View, so layout attributes for
     * this view change nothing here, unlike the library, which reads its XML attributes.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val step = 4 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animationType = AnimationType.NONE
    private var count = 0
    private var current = 0
    private var scrolled = 0
    private var offset = 0f

    var selectedColor = Color.DKGRAY
        set(value) {
            field = value
            invalidate()
        }
    var unselectedColor = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }

    fun setAnimationType(type: AnimationType) {
        animationType = type
    }

    fun setViewPager(pager: ViewPager) {
        count = pager.adapter?.count ?: 0
        current = pager.currentItem
        scrolled = current
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                scrolled = position
                offset = positionOffset
                invalidate()
            }

            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (count == 0) 0 else ((count - 1) * step + 2 * radius).toInt()
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft + radius
        val y = paddingTop + radius
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else unselectedColor
            canvas.drawCircle(left + i * step, y, radius, paint)
        }
        // While a page is dragged the worm's head runs to the next dot first, then its tail follows.
        if (animationType == AnimationType.WORM && offset > 0f) {
            val from = left + scrolled * step
            paint.color = selectedColor
            canvas.drawRoundRect(from + maxOf(0f, 2 * offset - 1) * step - radius, y - radius,
                    from + minOf(1f, 2 * offset) * step + radius, y + radius, radius, radius, paint)
        }
    }
}
