/*
 * Holds the single EventCalendarLogManager, created when this class is first initialized.
 */
package com.zalvovan.uiview.eventcalendar;

class EventCalendarLogManagerHolder {
    static final EventCalendarLogManager instance = new EventCalendarLogManager();
    private EventCalendarLogManagerHolder(){}
}
