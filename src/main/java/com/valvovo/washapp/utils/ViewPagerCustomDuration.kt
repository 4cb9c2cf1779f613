/*
 * Swaps ViewPager's private mScroller, through reflection, for a Scroller that ignores the
 * duration ViewPager asks for; it uses 250 ms until setScrollDuration changes it.
 */
package com.valvovo.washapp.utils

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose page scroll takes the duration given to setScrollDuration.
 */
class ViewPagerCustomDuration(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private val scroller = DurationScroller(context)

    init {
        // If ViewPager has no such field, getDeclaredField throws NoSuchFieldException and the
        // constructor fails.
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(this, scroller)
    }

    fun setScrollDuration(duration: Int) {
        scroller.scrollDuration = duration
    }

    private class DurationScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {
        var scrollDuration = 250

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // scrollDuration is read on every scroll, so a new value applies from the next page
            // change.
            super.startScroll(startX, startY, dx, dy, scrollDuration)
        }
    }
}
