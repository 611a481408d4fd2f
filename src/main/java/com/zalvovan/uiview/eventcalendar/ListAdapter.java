/*
 * Backs the event list with one ListData per event and draws each row's title, timing summary,
 * badge, thumbnail and an exclamation mark for unclaimed rewards. The selection is kept in
 * dialog.mSelectedData. onClick moves it, setSelect collapses or expands a row and asks its event
 * for detail, and setContentDetailData fills either the dialog's landscape content area or the
 * row's inline item_content. That fill covers text or image content, an action button and reward
 * rows. loadImage downloads images, saves them as PNG files in the app's files directory named by
 * the URL's last path segment, and later draws read those files instead of downloading again.
 */
package com.zalvovan.uiview.eventcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.Result;
import com.zalvovan.Util;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.eventcalendar.data.Quest;
import com.zalvovan.uiview.eventcalendar.data.QuestTask;
import com.zalvovan.uiview.eventcalendar.data.Reward;
import com.zalvovan.uiview.eventcalendar.event.Event;
import com.zalvovan.uiview.eventcalendar.event.Event.ButtonType;
import com.zalvovan.uiview.eventcalendar.event.Event.EventType;
import com.zalvovan.uiview.eventcalendar.event.Event.OnRewardCallback;
import com.zalvovan.uiview.eventcalendar.event.QuestEvent;
import com.zalvovan.uiview.eventcalendar.event.WinnersEvent;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The owning dialog; the adapter reads its activity, list view, content area and orientation
	 * flag, and writes its selected row.
	 */
	final EventCalendarDialog dialog;
	private LayoutInflater mLayoutInflater;
	private ArrayList<ListData> mData;
	/**
	 * Set only when the constructor preselects the first row in landscape. The first draw of that
	 * row then calls requestDetail(false, ...) once and clears the flag.
	 */
	private boolean mFirstAction = false;
	/**
	 * Set by notifyDataSetChanged in portrait only; the next draw of the selected row consumes it
	 * and clears it.
	 */
	private boolean mForceUpdate = false;

	ListAdapter(EventCalendarDialog dialog, Context context, boolean isLandscape) {
		this.dialog = dialog;
		mLayoutInflater = LayoutInflater.from(context);
		mData = new ArrayList<>();
		int i = 0;
		// i counts events so that only the first one (i == 0) becomes the landscape preselection;
		// in portrait no row starts selected.
		for (Iterator<Event> iterator = dialog.eventList.iterator(); iterator.hasNext(); i++) {
			Event event = iterator.next();
			ListData data = new ListData(dialog);
			data.event = event;

			mData.add(data);
			if (isLandscape && i == 0) {
				dialog.mSelectedData = data;
				mFirstAction = true;
			}
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ListData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean showGotoEvent = false;
		View view = convertView;
		// A recycled row still shows the previous item, so each per-row view below is overwritten
		// rather than assumed blank.
		if (convertView == null) {
			int layoutId = Utils.getLayoutId(dialog.activity, "eventcalendar_popup_list_item");
			view = mLayoutInflater.inflate(layoutId, parent, false);
		}

		final ListData data = getItem(position);
		// pos also becomes the thumbnail's tag, so a late download can check that this ImageView
		// still belongs to the same position.
		data.pos = position;

		final View itemMain = view.findViewById(Utils.getViewId(dialog.activity, "item_main"));
		final View itemContent = view.findViewById(Utils.getViewId(dialog.activity, "item_content"));

		boolean selected = dialog.mSelectedData == data;
		if (dialog.mIsLandscape) {
			itemContent.setVisibility(View.GONE);
			view.findViewById(Utils.getViewId(dialog.activity, "arrow")).setVisibility(View.GONE);
		} else {
			// Portrait expands item_content only under the selected row. Landscape always hides it
			// and the arrow because details go to the dialog's content area.
			itemContent.setVisibility(selected ? View.VISIBLE : View.GONE);
			itemContent.setClickable(true);
			view.findViewById(Utils.getViewId(dialog.activity, "arrow")).setVisibility(View.VISIBLE);
		}

		itemMain.setOnClickListener(this);
		itemMain.setSelected(selected);

		// onClick reaches this tag through the clicked item_main's parent, and findView matches
		// it, so item_main must stay a direct child of the row root.
		view.setTag(data);

		TextView titleView = (TextView) itemMain.findViewById(Utils.getViewId(dialog.activity, "text1"));
		if (!dialog.mIsLandscape)
			titleView.setSingleLine(true);
		// Literal backslash-n sequences in the title become real line breaks.
		titleView.setText(data.event.getTitle().replace("\\n", "\n"));

		TextView summary = (TextView) itemMain.findViewById(Utils.getViewId(dialog.activity, "text2"));
		setSummaryText(data.event, summary);

		ImageView badge = (ImageView) itemMain.findViewById(Utils.getViewId(dialog.activity, "badge"));
		badge.setImageDrawable(getBadgeImageDrawable(data.event));

		ImageView thumbnail = (ImageView) itemMain.findViewById(Utils.getViewId(dialog.activity, "image"));
		thumbnail.setImageDrawable(getDefaultImageDrawable(data.event));
		thumbnail.setTag(data.pos);

		String imageUrl = data.event.getThumbnailImageUrl();
		// A saved file for this URL is decoded straight away. Otherwise loadImage downloads it and
		// applies it only if the thumbnail's tag still equals data.pos.
		if (imageUrl != null) {
			if(!isExistImage(getImageName(imageUrl))) {
				loadImage(thumbnail, imageUrl, data.pos);
			} else {
				thumbnail.setImageBitmap(getImage(getImageName(imageUrl)));
			}

		}

		// The mark shows for a quest that is complete but whose rewards are not, and for a winners
		// event whose rewards are not complete. A quest event with no Quest object shows no mark.
		if (data.event.getType() == EventType.QUEST && data.event instanceof QuestEvent) {
			Quest quest = ((QuestEvent) data.event).getQuest();
			if (quest != null)
				showGotoEvent = quest.isQuestComplete() && !quest.isRewardComplete();
		} else if (data.event.getType() == EventType.WINNERS && data.event instanceof WinnersEvent)
			showGotoEvent = !((WinnersEvent) data.event).isRewardComplete();

		int exclamationMark = Utils.getDrawableId(dialog.activity, "list_thumbnail_badge_exclamationmark");
		// Passing 0 removes the right-hand drawable, which clears a mark left over from a recycled
		// row.
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, showGotoEvent ? exclamationMark : 0, 0);

		if (selected) {
			if (mFirstAction) {
				// The detail is filled in the callback only if this row is still selected, because
				// the user may pick another row before the request returns.
				data.event.requestDetail(false, new Event.EventDetailCallback() {
					@Override
					public void onResponse(Error error, Event event) {
						if (error == null && dialog.mSelectedData == data)
							setContentDetailData(dialog.mSelectedData.event, dialog.mIsLandscape ? dialog.mContentArea : itemContent);
					}
				});
				mFirstAction = false;
			} else if (mForceUpdate) {
				setContentDetailData(dialog.mSelectedData.event, dialog.mIsLandscape ? dialog.mContentArea : itemContent);

				mForceUpdate = false;
			} else {
				// Later draws of the selected row refill the details from the event as it stands,
				// without a new request.
				setContentDetailData(dialog.mSelectedData.event, dialog.mIsLandscape ? dialog.mContentArea : itemContent);
			}
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		// The listener sits on item_main, so its parent is the row root that holds the ListData
		// tag.
		View parent = (View) view.getParent();

		final Object tag = parent.getTag();
		if (tag != null) {
			final ListData data = (ListData) tag;

			ListData pre = dialog.mSelectedData;
			if (pre != null) {
				// Tapping the selected row again collapses it and clears the selection in
				// portrait. In landscape nothing happens, so one row stays selected.
				if (pre == tag) {
					if (!dialog.mIsLandscape) {
						View preView = findView(pre);
						if (preView != null)
							setSelect(preView, false);

						dialog.mSelectedData = null;
					}

					return;
				} else {
					// The previous row is deselected, which closes its event, only if its view is
					// still attached; a row scrolled off screen keeps its event open.
					View preView = findView(pre);
					if (preView != null)
						setSelect(preView, false);
				}
			}

			dialog.mSelectedData = data;

			// Opening a row with the NEW badge reports it as read; the event id must be a numeric
			// string or parseInt throws.
			if (dialog.mSelectedData.event.getBadge().equals("NEW"))
				EventCalendarController.requestReadEvent(Integer.parseInt(dialog.mSelectedData.event.getEventId()));

			setSelect(parent, true);

			// After 100 ms the list scrolls the new row up to the list's top padding over 200 ms.
			// The identity check skips this if the selection changed during the delay.
			if (!dialog.mIsLandscape) {
				dialog.mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog.mSelectedData == data) {
							View selectedView = findView(dialog.mSelectedData);
							if (selectedView != null) {
								int top = selectedView.getTop();
								int paddingTop = dialog.mListView.getPaddingTop();

								dialog.mListView.smoothScrollBy(top - paddingTop, 200);
							}
						}
					}
				}, 100);
			} else if (dialog.mContentArea != null) {
				// The shared landscape content area is scrolled back to the top so the new event's
				// details start at their beginning.
				dialog.mContentArea.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.mContentArea.scrollTo(0, 0);
					}
				}, 100);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Evaluates to !mIsLandscape, so only portrait refreshes flag the selected row for a
		// detail refill.
		mForceUpdate = !dialog.mIsLandscape & true;

		super.notifyDataSetChanged();
	}

	/**
	 * Looks only at the children currently attached, so it returns null for rows scrolled off
	 * screen. The landscape header view has no ListData tag and never matches.
	 */
	View findView(final ListData data) {
		int childCount = dialog.mListView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = dialog.mListView.getChildAt(i);

			Object tag = child.getTag();
			if (tag instanceof ListData && data == tag) // Parent.getTag
				return child;
		}

		return null;
	}

	/**
	 * Returns false if the view carries no ListData tag, otherwise returns select. Inline content
	 * is hidden first in both directions and shown again only after the detail request succeeds.
	 */
	private boolean setSelect(View view, boolean select) {
		Object tag = view.getTag();
		if (!(tag instanceof ListData))
			return false;

		final ListData data = (ListData) tag;

		view.findViewById(Utils.getViewId(dialog.activity, "item_main")).setSelected(select);

		if (!dialog.mIsLandscape)
			view.findViewById(Utils.getViewId(dialog.activity, "item_content")).setVisibility(View.GONE);

		if (select) {
			// The row is looked up again in the callback because its view may have been recycled
			// or scrolled away while the request ran.
			data.event.requestDetail(true, new Event.EventDetailCallback() {
				@Override
				public void onResponse(Error error, Event event) {
					if (error == null) {
						boolean selected = dialog.mSelectedData == data;
						View view = findView(data);
						if (view != null) {
							int resid = Utils.getViewId(dialog.activity, "item_content");

							if (!dialog.mIsLandscape)
								view.findViewById(resid).setVisibility(selected ? View.VISIBLE : View.GONE);
							if (selected)
								setContentDetailData(dialog.mSelectedData.event, dialog.mIsLandscape ? dialog.mContentArea : view.findViewById(resid));
						}
					}
				}
			});
		} else if (data != null) {
			// Deselecting a row tells its event it was closed.
			data.event.onClose();
		}

		return select;
	}

	/**
	 * A resource id of 0, which getBadgeImageId returns for any badge other than HOT, NEW or END,
	 * gives null and clears the badge image.
	 */
	private Drawable getBadgeImageDrawable(Event data) {
		int resourceId = getBadgeImageId(data);
		if (resourceId > 0) {
			return dialog.getContext().getResources().getDrawable(resourceId);
		}
		return null;
	}

	private int getBadgeImageId(Event data) {
		int resourceId = 0;
		if (data.getBadge().equals("HOT")) {
			resourceId = Utils.getDrawableId(dialog.activity, "list_thumbnail_badge_hot");
		} else if (data.getBadge().equals("NEW")) {
			resourceId = Utils.getDrawableId(dialog.activity, "list_thumbnail_badge_new");
		} else if (data.getBadge().equals("END")) {
			resourceId = Utils.getDrawableId(dialog.activity, "list_thumbnail_badge_end");
		}
		return resourceId;
	}

	private Drawable getDefaultImageDrawable(Event data) {
		int resourceId = getDefaultImageId(data);
		if (resourceId > 0) {
			return dialog.getContext().getResources().getDrawable(resourceId);
		}
		return null;
	}

	/**
	 * Each event type gets its own placeholder thumbnail; any type other than WINNERS, QUEST or
	 * NOTICE uses the generic one.
	 */
	private int getDefaultImageId(Event data) {
		if (data.getType() == EventType.WINNERS)
			return Utils.getDrawableId(dialog.activity, "list_thumbnail_win");
		else if (data.getType() == EventType.QUEST)
			return Utils.getDrawableId(dialog.activity, "list_thumbnail_quest");
		else if (data.getType() == EventType.NOTICE)
			return Utils.getDrawableId(dialog.activity, "list_thumbnail_notice");
		else
			return Utils.getDrawableId(dialog.activity, "list_thumbnail_other");
	}

	/**
	 * The trailing Z is matched as literal text, so the time zone comes from the formatter. It is
	 * the device default when useUserTimeZone is true, otherwise Util.getTimeZone(). Text that
	 * fails to parse returns Long.MIN_VALUE, which callers treat as a sentinel.
	 */
	private long getEventDate(String dateString, boolean useUserTimeZone) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

		if (!useUserTimeZone) {
			fmt.setTimeZone(TimeZone.getTimeZone(Util.getTimeZone()));
		}

		Date eventDate = null;
		try {
			eventDate = fmt.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return eventDate != null ? eventDate.getTime() : Long.MIN_VALUE;
	}

	private void setSummaryText(Event data, TextView textView) {
		String summary = null;

		// The watch icon is cleared first because the same TextView may now show an event that has
		// no countdown.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		Resources res = dialog.getContext().getResources();
		Drawable watch = res.getDrawable(Utils.getDrawableId(dialog.activity, "eventcalendar_list_item_watch"));
		// Missing or empty dates leave summary null, so setText clears the field.
		if (data.getEventStartDate() != null && data.getEventEndDate() != null && !data.getEventStartDate().isEmpty() && !data.getEventEndDate().isEmpty()) {
			long startDate = getEventDate(data.getEventStartDate(), data.getUseUserTimeZone());
			long endDate = getEventDate(data.getEventEndDate(), data.getUseUserTimeZone());

			long now = Utils.getCurrentTimeMillis();
			// If either date failed to parse, the summary is also cleared.
			if (startDate == Long.MIN_VALUE || endDate == Long.MIN_VALUE) {
				summary = null;
			} else if (now > endDate) {
				if (!TextUtils.isEmpty(data.getClosedTitle()))
					summary = data.getClosedTitle();
				else
					summary = res.getString(Utils.getStringId(dialog.activity, "event_popup_ended"));
			} else if (startDate > now) {
				long gap = startDate - now;

				String fmt = null;
				int idx = 0, start = 0;
				// With a gap of 90,000,000 ms (25 h), idx = 1 day and start = 3,600,000 /
				// 3,600,000 = 1 hour. A gap of exactly 24 h takes the hour branch, giving idx = 24
				// and start = 0.
				if (gap > 24 * 60 * 60 * 1000) {
					idx = (int) (gap / 1000 / 60 / 60 / 24);
					start = (int) (gap % (24 * 60 * 60 * 1000) / 3600000);
					fmt = "event_popup_start_day";
				} else {
					// With a gap of 5,400,000 ms, idx = 1 hour and start = 90 % 60 = 30 minutes.
					idx = (int) (gap / 60 / 60 / 1000);
					start = (int) (gap / 60 / 1000 % 60);
					fmt = "event_popup_start_hour";
				}
				// The looked-up string receives two int arguments: the large unit first, then the
				// remainder.
				summary = String.format(Locale.US, res.getString(Utils.getStringId(dialog.activity, fmt)), idx, start);
				textView.setCompoundDrawablesWithIntrinsicBounds(watch, null, null, null);
			} else {
				// While the event is running, a given end-date text replaces the remaining time.
				if (!TextUtils.isEmpty(data.getEndDateText())) {
					summary = data.getEndDateText();
				} else {
					// Same day/hour split as the countdown to the start, measured to the end time
					// instead.
					long gap = endDate - now;

					String fmt = null;
					int idx = 0, start = 0;
					if (gap > 24 * 60 * 60 * 1000) {
						idx = (int) (gap / 1000 / 60 / 60 / 24);
						start = (int) (gap % (24 * 60 * 60 * 1000) / 3600000);
						fmt = "event_popup_remain_day";
					} else {
						idx = (int) (gap / 60 / 60 / 1000);
						start = (int) (gap / 60 / 1000 % 60);
						fmt = "event_popup_remain_hour";
					}
					summary = String.format(Locale.US, res.getString(Utils.getStringId(dialog.activity, fmt)), idx, start);
					textView.setCompoundDrawablesWithIntrinsicBounds(watch, null, null, null);
				}
			}
		}
		textView.setText(summary);
	}

	/**
	 * Opens the deep link with an ACTION_VIEW intent started from the application context, so in
	 * a new task.
	 */
	void sendDeepLink(Uri deepLink) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(deepLink);
		dialog.activity.getApplicationContext().startActivity(intent);
	}

	/**
	 * The same detail view is reused for different events, so each section below is reset or
	 * overwritten rather than assumed empty.
	 */
	void setContentDetailData(final Event data, View detail) {
		Resources res = dialog.getContext().getResources();

		String title = data.getTitle().replace("\\n", "\n");
		((TextView) detail.findViewById(Utils.getViewId(dialog.activity, "content_title"))).setText(title);

		TextView summary = (TextView) detail.findViewById(Utils.getViewId(dialog.activity, "content_summary"));
		summary.setEnabled(false);
		setSummaryText(data, summary);

		TextView content = (TextView) detail.findViewById(Utils.getViewId(dialog.activity, "content_text"));
		ImageView contentImage = (ImageView) detail.findViewById(Utils.getViewId(dialog.activity, "content_image"));
		if (data.getContentType() == Event.ContentType.IMAGE) {
			content.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);

			// The old image is cleared before the saved or downloaded bitmap arrives. Id -1 makes
			// loadImage apply the bitmap without checking the tag.
			contentImage.setImageDrawable(null);
			content.setText(null);

			String imageUrl = data.getContentImageUrl();
			if(!isExistImage(getImageName(imageUrl))) {
				loadImage(contentImage, imageUrl, -1);
			} else {
				contentImage.setImageBitmap(getImage(getImageName(imageUrl)));
			}

		} else {
			content.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.GONE);

			contentImage.setImageDrawable(null);
			content.setText(data.getContent());
		}

		final Button btnIGotoEvent = (Button) detail.findViewById(Utils.getViewId(dialog.activity, "content_button"));
		if (data.getButtonType() != ButtonType.NONE) {
			btnIGotoEvent.setText(data.getButtonText());
			btnIGotoEvent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onLink runs before any navigation. URL opens from the dialog's context.
					// DEEPLINK opens only when a target is set. GAME_START passes the target as a
					// package name, together with the session's gameInfoUrl.
					data.onLink();
					if (data.getButtonType() == ButtonType.URL) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getButtonTargetLink()));
						dialog.getContext().startActivity(intent);
					} else if (data.getButtonType() == ButtonType.DEEPLINK) {
						if (!TextUtils.isEmpty(data.getButtonTargetLink())) {
							sendDeepLink(Uri.parse(data.getButtonTargetLink()));
						}
					} else if (data.getButtonType() == ButtonType.GAME_START) {
						String playStoreURL = SessionImpl.getInstance().getUrl("gameInfoUrl");
						String packageName = data.getButtonTargetLink();

						DialogUtility.showRunorInstallGame(dialog.activity, playStoreURL, packageName, 0, new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
			});
			btnIGotoEvent.setVisibility(View.VISIBLE);
		} else {
			btnIGotoEvent.setVisibility(View.GONE);
		}

		// The reward area and the claim-all button appear only for QUEST and WINNERS events.
		boolean isCreateBtn = false;
		EventType type = data.getType();
		if (type == EventType.QUEST || type == EventType.WINNERS)
			isCreateBtn = true;

		LinearLayout reward_layout = (LinearLayout) detail.findViewById(Utils.getViewId(dialog.activity, "reward_layout"));
		// Reward rows from a previously shown event are removed before rebuilding.
		reward_layout.removeAllViews();

		final Button reward_button = (Button) detail.findViewById(Utils.getViewId(dialog.activity, "reward_button"));

		reward_layout.setVisibility(isCreateBtn ? View.VISIBLE : View.GONE);
		reward_button.setVisibility(isCreateBtn ? View.VISIBLE : View.GONE);
		if (isCreateBtn) {
			if (type == EventType.QUEST && data instanceof QuestEvent) {
				Quest quest = ((QuestEvent) data).getQuest();
				if (quest != null) {
					List<QuestTask> questList = quest.getQuestTaskList();
					List<Reward> rewardList = quest.getRewardList();
					// Tasks and rewards are paired by index, so rows are built only when both
					// lists are non-empty and the same length; otherwise the area stays empty.
					if (questList != null && rewardList != null && questList.size() > 0 && questList.size() == rewardList.size()) {
						for (int i = 0, size = questList.size() ; i < size; i++) {
							int resid = Utils.getLayoutId(dialog.activity, "eventcalendar_popup_content_item");
							View rewardItem = mLayoutInflater.inflate(resid, reward_layout, false);

							QuestTask questTask = questList.get(i);
							final Reward reward = rewardList.get(i);
							final Button btn_takeit = (Button) rewardItem.findViewById(Utils.getViewId(dialog.activity, "btn_takeit"));
							Button btn_received = (Button) rewardItem.findViewById(Utils.getViewId(dialog.activity, "btn_received"));

							((TextView) rewardItem.findViewById(Utils.getViewId(dialog.activity, "title_quest"))).setText(questTask.getTitle() + " (" + questTask.getCurrentCount() + "/" + questTask.getCompleteCount() + ")");
							((TextView) rewardItem.findViewById(Utils.getViewId(dialog.activity, "title_reward"))).setText(reward.getTitle());

							// Three states: the task is complete and the reward unclaimed, so
							// claim is enabled; the reward was already received, so the received
							// label shows; or the task is incomplete, so claim is disabled.
							if (questTask.isComplete() && !reward.isReceived()) {
								btn_takeit.setVisibility(View.VISIBLE);
								btn_received.setVisibility(View.INVISIBLE);
								btn_takeit.setEnabled(true);
								btn_takeit.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_claim")));
								btn_takeit.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A single claim sends a one-element list with this
										// reward's code. The callback ignores the result, so the
										// row only changes on a later redraw.
										List<String> list = new ArrayList<>();
										list.add(reward.getCode());

										data.requestReward(list, new OnRewardCallback() {
											@Override
											public void onResponse(Error error) {
											}
										});
									}
								});
							} else if (questTask.isComplete() && reward.isReceived()) {
								btn_takeit.setVisibility(View.INVISIBLE);
								btn_received.setVisibility(View.VISIBLE);
								btn_received.setEnabled(false);
								btn_received.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_reward")));
							} else {
								btn_takeit.setVisibility(View.VISIBLE);
								btn_received.setVisibility(View.INVISIBLE);
								btn_takeit.setEnabled(false);
								btn_takeit.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_claim")));
							}

							reward_layout.addView(rewardItem);

							String imageUrl = reward.getThumbnailImageUrl();
							if (imageUrl != null) {
								int id = Utils.getViewId(dialog.activity, "image");
								if(!isExistImage(getImageName(imageUrl))) {
									loadImage((ImageView) rewardItem.findViewById(id), imageUrl, -1);
								} else {
									((ImageView) rewardItem.findViewById(id)).setImageBitmap(getImage(getImageName(imageUrl)));
								}
							}
						}
					}

					// Claim-all is offered only when there is more than one task, and it is hidden
					// once the quest and its rewards are both complete.
					if (questList != null && questList.size() > 1)
						reward_button.setVisibility(quest.isQuestComplete() && quest.isRewardComplete() ? View.GONE : View.VISIBLE);
					else
						reward_button.setVisibility(View.GONE);
				} else {
					reward_button.setVisibility(View.GONE);
				}
			} else if (type == EventType.WINNERS && data instanceof WinnersEvent) {
				WinnersEvent winnerEvent = (WinnersEvent) data;
				List<Reward> rewardList = winnerEvent.getRewardList();
				if (rewardList != null && rewardList.size() > 0) {
					for (final Reward reward : rewardList) {
						int resid = Utils.getLayoutId(dialog.activity, "eventcalendar_popup_content_item");
						View item = mLayoutInflater.inflate(resid, reward_layout, false);

						final Button btn_takeit = (Button) item.findViewById(Utils.getViewId(dialog.activity, "btn_takeit"));
						Button btn_received = (Button) item.findViewById(Utils.getViewId(dialog.activity, "btn_received"));

						((TextView) item.findViewById(Utils.getViewId(dialog.activity, "title_quest"))).setVisibility(View.GONE);
						((TextView) item.findViewById(Utils.getViewId(dialog.activity, "title_reward"))).setText(reward.getTitle());

						if (!reward.isReceived()) {
							btn_takeit.setVisibility(View.VISIBLE);
							btn_received.setVisibility(View.INVISIBLE);
							btn_takeit.setEnabled(true);
							btn_takeit.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_claim")));

							btn_takeit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									List<String> list = new ArrayList<>();
									list.add(reward.getCode());

									data.requestReward(list, new OnRewardCallback() {
										@Override
										public void onResponse(Error error) {
										}
									});
								}
							});
						} else {
							btn_takeit.setVisibility(View.INVISIBLE);
							btn_received.setVisibility(View.VISIBLE);
							btn_received.setEnabled(false);
							btn_received.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_reward")));
						}

						reward_layout.addView(item);

						String imageUrl = reward.getThumbnailImageUrl();
						if (imageUrl != null) {
							int id = Utils.getViewId(dialog.activity, "image");
							if(!isExistImage(getImageName(imageUrl))) {
								loadImage((ImageView) item.findViewById(id), imageUrl, -1);
							} else {
								((ImageView) item.findViewById(id)).setImageBitmap(getImage(getImageName(imageUrl)));
							}
						}
					}
				}

				// Like quests, claim-all needs more than one reward and is hidden once the winners
				// rewards are complete.
				if (rewardList != null && rewardList.size() > 1)
					reward_button.setVisibility(winnerEvent.isRewardComplete() ? View.GONE : View.VISIBLE);
				else
					reward_button.setVisibility(View.GONE);
			}

			reward_button.setText(res.getString(Utils.getStringId(dialog.activity, "event_popup_claim_all")));
			reward_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Claim-all passes null instead of a list of codes; on success the button
					// hides itself.
					data.requestReward(null, new OnRewardCallback() {
						@Override
						public void onResponse(Error error) {
							if (error == null) {
								reward_button.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Method for download image.
	 *
	 * @see HttpAsyncTask
	 */
    private void loadImage(final ImageView view, final String url, final int id) {
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, final Bitmap bitmap) {
                // Posting to the main looper ensures the views are touched on the UI thread,
                // whichever thread calls onReceive.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            Object tag = view.getTag();
                            // Id -1 always applies the bitmap. Otherwise the view's tag must still
                            // equal the row position, so a recycled thumbnail that now shows
                            // another row keeps its own image.
                            if (id == -1 ||
                                    (tag != null && tag.equals(id))) {
                                view.setImageBitmap(bitmap);
                            }
                            // The bitmap is saved even when it was not shown; a null bitmap
                            // changes nothing.
                            saveBitmapToFile(bitmap, getImageName(url));
                        }
                    }
                });
            }
        });
    }

	/**
	 * The cache key is the text after the last '/', so a URL whose path ends in img/a.png maps to
	 * a.png, and URLs sharing that final segment share one file.
	 */
	final String getImageName(String url) {
		String[] separated = url.split("/");

		return separated[separated.length - 1];
	}

	/**
	 * Looks in the application's internal files directory, the same place saveBitmapToFile writes
	 * to.
	 */
	private boolean isExistImage(String fileName) {
		Context context = dialog.activity.getApplicationContext();
		File file = new File(context.getFilesDir(), fileName);

		if(file != null && file.exists())
			return true;
		else
			return false;
	}

	/**
	 * If the file cannot be decoded, BitmapFactory returns null, and the caller's setImageBitmap
	 * then leaves the view empty.
	 */
	private Bitmap getImage(String fileName) {
		String path = dialog.activity.getApplicationContext().getFilesDir() + "/" +fileName;

		return BitmapFactory.decodeFile(path);
	}

	/**
	 * If a file already exists under the name, nothing is written, so the first copy saved for a
	 * name is kept.
	 */
	final void saveBitmapToFile(Bitmap bitmap, String fileName) {
		if (true != isExistImage(fileName)) {
			Context context = dialog.activity.getApplicationContext();
			File file = new File(context.getFilesDir(), fileName);
			FileOutputStream fos = null;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The bitmap is re-encoded as PNG, which is lossless, so the quality value of 100 has
			// no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			// If creating or opening the file fails, fos stays null and the write below is
			// skipped.
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fos != null) {
				try {
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
