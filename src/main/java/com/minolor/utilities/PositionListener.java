package com.minolor.utilities;

/**
 * Told when a row of a DragDropListView is dropped onto another row.
 */
public interface PositionListener {
    /**
     * Both are ListView positions and never INVALID_POSITION; they may be equal if the finger
     * returned to the starting row.
     */
    void onPositionChanged(int startPosition, int droppedPosition);
}
