package com.minolor.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged onto another row: pressing a row and moving to another row
 * then releasing tells the PositionListener both positions. A release on the same row, or a
 * cancelled gesture, leaves the normal click handling alone.
 */
public class DragDropListView extends ListView {
    private PositionListener positionListener;
    /**
     * Stays INVALID_POSITION when the press began outside any row, and then no drag starts.
     */
    private int startPosition = INVALID_POSITION;
    private boolean dragging;

    public DragDropListView(Context context) {
        super(context);
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public void clearDragState() {
        startPosition = INVALID_POSITION;
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The row under the finger for this event, or INVALID_POSITION between or beyond rows.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPosition = position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag begins only once the finger reaches a row other than the pressed one;
                // moves within the pressed row stay with the list.
                if (!dragging && startPosition != INVALID_POSITION && position != INVALID_POSITION
                        && position != startPosition) {
                    dragging = true;
                    // the list stops its own press/scroll handling for this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // While dragging, move events never reach the list, so it does not scroll.
                if (dragging)
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int from = startPosition;
                    clearDragState();
                    // Releasing outside any row ends the drag without telling the listener.
                    if (positionListener != null && position != INVALID_POSITION)
                        positionListener.onPositionChanged(from, position);
                    // The release is consumed so that it is not taken as a click.
                    return true;
                }
                // Not a drag: the state is reset and the list handles the release as a normal tap.
                clearDragState();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearDragState();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
