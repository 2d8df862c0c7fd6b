/*
 * Turns touches on a RecyclerView into tap and long-press callbacks carrying the touched row view
 * and its adapter position. onInterceptTouchEvent stores the child under the finger and passes the
 * event to a GestureDetector, whose callbacks then read that stored view. The fields must
 * therefore be set before the detector fires. Nothing is reported unless both listeners are
 * non-null.
 */
package device;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemClickLongPress {
        public void onItemLongPress(View view, int position);
    }

    private OnItemClickListener mListener;
    private OnItemClickLongPress mLongPressListener;
    GestureDetector mGestureDetector;
    RecyclerView containerView;
    /**
     * Set on each intercepted event that lands on a child; the gesture callbacks read these fields
     * rather than the event coordinates.
     */
    View tappedView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener, OnItemClickLongPress longPressListener) {
        mListener = listener;
        mLongPressListener = longPressListener;

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) when the view no
                // longer maps to an adapter item.
                mListener.onItemClick(tappedView, containerView.getChildAdapterPosition(tappedView));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                mLongPressListener.onItemLongPress(tappedView, containerView.getChildAdapterPosition(tappedView));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (mListener == null || mLongPressListener == null)
            return false;

        // Touches on empty space between or past rows find no child and are left alone.
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null) {
            containerView = view;
            tappedView = childView;

            return mGestureDetector.onTouchEvent(e);
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {}
}
