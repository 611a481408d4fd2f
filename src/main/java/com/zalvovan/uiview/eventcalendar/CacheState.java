/*
 * Four-state marker the controller keeps for its quest and winners data.
 */
package com.zalvovan.uiview.eventcalendar;

enum CacheState {
    NONE,
    DOING,
    FAILURE,
    SUCCESS
}
