/*
 * Detects single taps on RecyclerView items and passes the tapped child view and its adapter
 * position to a TapListener, without taking touch events away from the RecyclerView.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    private TapListener listener;

    GestureDetector gestureDetector;

    public RecyclerTapListener(Context c, TapListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            // Returning true here makes the detector's onTouchEvent return true on the finger-up
            // event of a single tap, which is the signal onInterceptTouchEvent waits for.
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    // Reports single taps on a child view to the listener without consuming the event
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // Because of short-circuiting, the detector only sees events that land on a child. The
        // reported position can be RecyclerView.NO_POSITION when the child has no adapter position
        // yet.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
            listener.onItemTap(childView, recyclerView.getChildAdapterPosition(childView));
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface TapListener {
        public void onItemTap(View child, int position);
    }

}
