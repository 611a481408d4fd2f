/*
 * Links one calendar event to its dialog and the list position where it was last drawn.
 */
package com.zalvovan.uiview.eventcalendar;

import com.zalvovan.uiview.eventcalendar.event.Event;

class ListData {
	final EventCalendarDialog dialog;
	Event event;
	int pos;

	ListData(EventCalendarDialog dialog) {
		this.dialog = dialog;
		this.event = null;
		this.pos = -1;
	}
}
