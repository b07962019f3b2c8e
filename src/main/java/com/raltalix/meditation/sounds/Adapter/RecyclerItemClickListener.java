/*
 * Turns raw touches on a RecyclerView into row taps and long presses without consuming them. Every
 * intercepted event goes to one GestureDetector. A finished single tap is reported from
 * onInterceptTouchEvent, and a long press is reported from the detector's onLongPress callback.
 * Both map the touch point to a child view and then to its adapter position before calling the
 * listener.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap and a long press on a RecyclerView row together with the row's adapter
 * position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the ACTION_UP of a single tap as
                // handled, and onInterceptTouchEvent treats that true as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                try {
                    // The press point is mapped to a row here; a press on empty space between or
                    // below rows finds no child and reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        // NO_POSITION means the row is being removed or the data has just changed,
                        // so no callback fires for it.
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemLongClick(child, position);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        try {
            // The detector sees every event so that it can time the long press from ACTION_DOWN.
            boolean tapped = mGestureDetector.onTouchEvent(e);
            // The child is looked up on every event, but it is used only when the detector has
            // just reported a tap.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (tapped && child != null && mListener != null) {
                int position = view.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(child, position);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Never claims the gesture, so the row's own play and remove buttons still get their
        // clicks.
        return false;
    }

    /**
     * This stays empty because onInterceptTouchEvent always returns false, so the RecyclerView
     * never passes a gesture on to this method.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
