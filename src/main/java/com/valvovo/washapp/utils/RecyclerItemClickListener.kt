/*
 * Watches the RecyclerView's touches without taking them and feeds each to a GestureDetector. A
 * completed single tap on a row reports a click from onInterceptTouchEvent, and a long press
 * reports through the detector's callback.
 */
package com.valvovo.washapp.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of the RecyclerView it is added to.
 */
class RecyclerItemClickListener(context: Context?, private val listener: OnItemClickListener) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongPress(view: View, position: Int)
    }

    /**
     * Set on each intercepted event so the long-press callback, which only gets a MotionEvent,
     * knows which list to search; null before the first touch.
     */
    private var recyclerView: RecyclerView? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // True only for the up of a single tap, which makes gestureDetector.onTouchEvent return
        // true there and report the click.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView?.findChildViewUnder(e.x, e.y)
            if (child != null) {
                listener.onItemLongPress(child, recyclerView!!.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Always false, so scrolling and the rows' own clicks still receive every event.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
