/*
 * Holds the calendars as three lists that add grows together, so one index reads the same
 * calendar's id, name and selected flag from each list.
 */
package com.minolor.utilities.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's calendars (id and display name) with a selected flag each.
 */
public class CalendarList {
    private final List<String> ids = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<Boolean> selected = new ArrayList<Boolean>();

    /**
     * Package-private; a null name is stored as an empty string, and every new calendar starts
     * selected.
     */
    void add(String id, String name) {
        ids.add(id);
        names.add(name == null ? "" : name);
        selected.add(Boolean.TRUE);
    }

    public int size() {
        return ids.size();
    }

    public CharSequence getName(int index) {
        return names.get(index);
    }

    public String getId(int index) {
        return ids.get(index);
    }

    /**
     * The index must lie in 0 to size() - 1, or the list throws IndexOutOfBoundsException.
     */
    public void setSelected(int index, boolean isSelected) {
        selected.set(index, isSelected);
    }

    public boolean isSelected(int index) {
        return selected.get(index);
    }
}
