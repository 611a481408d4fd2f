/*
 * Orders events by ascending dispOrder, with equal orders comparing as 0; e.g. 3 against 5 gives
 * -1.
 */
package com.zalvovan.uiview.eventcalendar;

import com.zalvovan.uiview.eventcalendar.event.Event;

import java.util.Comparator;

class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        return (lhs.getDispOrder() < rhs.getDispOrder() ? -1 :
                (lhs.getDispOrder() > rhs.getDispOrder()) ? 1 : 0);
    }
}
