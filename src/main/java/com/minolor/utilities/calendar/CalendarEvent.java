/*
 * An immutable value holding one event occurrence's id, title, begin and end times, and all-day
 * flag. CalendarEventFinder builds it from a calendar instances row, with times in epoch
 * milliseconds.
 */
package com.minolor.utilities.calendar;

/**
 * One occurrence of a calendar event.
 */
public class CalendarEvent {
    private final long eventId;
    private final String title;
    private final long beginTime;
    private final long endTime;
    private final boolean allDay;

    public CalendarEvent(long eventId, String title, long beginTime, long endTime, boolean allDay) {
        this.eventId = eventId;
        // A null title becomes "", so getTitle never returns null.
        this.title = title == null ? "" : title;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.allDay = allDay;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Returns the same value as getBeginTime.
     */
    public long getStartMillis() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }
}
