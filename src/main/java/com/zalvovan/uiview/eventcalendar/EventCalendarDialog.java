/*
 * Shows a popup that lists calendar events, built from layouts looked up by name. onCreate decides
 * landscape mode by checking whether a content_area view exists, shows a placeholder when there
 * are no events, and gives itself to ListAdapter. ListAdapter reads and writes eventList,
 * mIsLandscape, mContentArea, mListView and mSelectedData directly. mSelectedData is the single
 * selected row the two classes share, and when the dialog is dismissed that row's event is closed.
 */
package com.zalvovan.uiview.eventcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.eventcalendar.event.Event;
import com.zalvovan.util.Utils;

import java.util.List;

public class EventCalendarDialog extends ZalvovanDialog {
	private static final String TAG = EventCalendarDialog.class.getName();

	Activity activity;
	List<Event> eventList;

	ListView mListView;
	View mContentArea;
	boolean mIsLandscape;
	/**
	 * The row whose details are shown, compared by identity; null means no row is selected.
	 * ListAdapter moves it, and in landscape it preselects the first event.
	 */
	ListData mSelectedData = null;
	private ListAdapter mListAdapter = null;

	private UIView.UIViewListener uiViewListener;

	public EventCalendarDialog(Activity activity, int theme, List<Event> eventList, UIView.UIViewListener uiViewListener) {
		super(activity, theme);
		this.activity = activity;
		this.eventList = eventList;

		this.uiViewListener = uiViewListener;

		Log.d(TAG, "EventCalendar opened");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = Utils.getLayoutId(activity, "eventcalendar_popup");
		View rootView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(rootView);

		int idx = Utils.getViewId(activity, "content_area");
		mContentArea = rootView.findViewById(idx);
		// Landscape mode depends only on whether the inflated layout has a content_area view. In
		// that mode ListAdapter fills this area with details instead of expanding them inline
		// under the tapped row.
		mIsLandscape = mContentArea != null;

		LinearLayout listLayout = (LinearLayout) rootView.findViewById(Utils.getViewId(activity, "no_list_layout"));
		// An empty eventList reveals the no_list_layout placeholder; the list is still given an
		// adapter, which then has zero rows.
		if (eventList.size() == 0)
			listLayout.setVisibility(View.VISIBLE);
		else
			listLayout.setVisibility(View.GONE);

		mListView = (ListView) rootView.findViewById(Utils.getViewId(activity, "list"));
		if (mIsLandscape) {
			View header = new View(getContext());
			mListView.addHeaderView(header);
		}

		mListAdapter = new ListAdapter(this, getContext(), mIsLandscape);
		mListView.setAdapter(mListAdapter);

		View closeButton = rootView.findViewById(Utils.getViewId(activity, "close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventCalendarDialog.this.dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Only the row still selected needs onClose here, because deselecting a row in
		// ListAdapter.setSelect already closes that row's event.
		if (mSelectedData != null)
			mSelectedData.event.onClose();

		super.dismiss();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
