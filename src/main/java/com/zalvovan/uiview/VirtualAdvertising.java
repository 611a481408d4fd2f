/*
 * Shows server-chosen virtual ad popups over the current activity, either after a request made by
 * show(int, listener) or from a deep link's query parameters. Both paths build a VirtualAdLogData
 * and a Rect, then meet in the public show(logData, url, isModal, rect), which replaces any open
 * popup on the UI thread and, from step 2 on, adds a loading dialog. The single shared instance
 * keeps the popup, loading dialog, listener and cancel flags across calls. Session callbacks
 * report version changes, set the request timeout and refresh the SKU cache, while a game-start
 * log or dismiss() cancels a pending request and closes the popup.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.content.DialogInterface;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.virtualad.Rect;
import com.zalvovan.uiview.virtualad.SkuDataManager;
import com.zalvovan.uiview.virtualad.VirtualAdDataManager;
import com.zalvovan.uiview.virtualad.VirtualAdLoading;
import com.zalvovan.uiview.virtualad.VirtualAdLog;
import com.zalvovan.uiview.virtualad.VirtualAdLogData;
import com.zalvovan.uiview.virtualad.VirtualAdModalView;
import com.zalvovan.uiview.virtualad.VirtualAdModelessView;
import com.zalvovan.uiview.virtualad.VirtualAdNetwork;
import com.zalvovan.uiview.virtualad.VirtualAdPopup;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAdvertising implements IDeepLink, ILogEvent, IUIView {

	/**
	 * Saved through VirtualAdDataManager by isNewVersion, so a change of this string makes
	 * onCreatedSession send one new-version log.
	 */
	private static final String VERSION = "1.1.0.4000";
	/**
	 * Key looked up among the session URLs in onInitializedSession to override
	 * VirtualAdNetwork.TIME_OUT_SEC.
	 */
	private static final String GMC2_VIRTUAL_AD_TIME_SEC = "virtualADTimeOutSec";

	static final String TAG = VirtualAdvertising.class.getName();
	public static int VAD_BASE = 0;

	/**
	 * The popup currently or most recently shown; each show on the UI thread replaces it, and
	 * close, dismiss, cancel and onLog act on it.
	 */
	VirtualAdPopup virtualAdPopup;
	/**
	 * Loading dialog shown only for steps above 1; it is dismissed when the page loads, or
	 * switched to a retry view when loading fails.
	 */
	VirtualAdLoading virtualAdLoading;

	Activity activity;
	UIView.UIViewListener uiViewListener;

	/**
	 * True only while a getVirtualAdView request is in flight, so cancel() marks cancelled only
	 * during that window.
	 */
	boolean cancellable = false;
	/**
	 * Set by cancel() while a request is pending; the response callback clears it and reports
	 * failure instead of showing the ad.
	 */
	boolean cancelled = false;

	/**
	 * Changed only through the static setEnabled; while false, show(int, listener) fails at once.
	 */
	private boolean enabled = true;
	
	
	@Override
	public void setLocation(int wsid, int warid) {
		// Only wsid is kept, in the static VAD_BASE; warid is not stored.
		VAD_BASE = wsid; 
	}

	@Override
	public void show(int location, @Nullable UIView.UIViewListener uiViewListener) {
		// Stored in the field so that later stages, including deep-link shows and popup events,
		// report to the most recent caller.
		this.uiViewListener = uiViewListener;

        activity = ActivityManager.getInstance().getActivity();

        if(activity == null) {
            Log.e(TAG, "activity is null");
            if(this.uiViewListener != null) this.uiViewListener.onFailed();
            return;
        }

		if (!enabled) {
			Log.e(TAG, "VirtualAD is disabled");
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		// A popup that still has interaction blocks a new request, and the caller gets onFailed
		// right away.
		if (virtualAdPopup != null && virtualAdPopup.hasInteraction()) {
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		String popupUrl = SessionImpl.getInstance().getUrl("popupUrl");
        VirtualAdNetwork.VirtualAdRequestInfos virtualAdRequestInfos = createVirtualAdRequestInfos(location);

		// Set before the request starts so that a cancel() arriving before the response is
		// recorded and handled in onReceive.
		cancellable = true;

        VirtualAdNetwork.getVirtualAdView(popupUrl, virtualAdRequestInfos, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultData) {
                // The request is over, so later cancel() calls no longer set cancelled.
                cancellable = false;

                if (cancelled) {
                    cancelled = false;
                    Log.d(TAG, "virtual ad cancelled");
                    if (VirtualAdvertising.this.uiViewListener != null) VirtualAdvertising.this.uiViewListener.onFailed();
                    return;
                }

                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);

                        // Any nonzero errorCode ends the flow with onFailed; only 0 goes on to
                        // read resultData.
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = null;

                        if (errorCode != 0) {
                            errorMessage = jsonObject.getString("errorMessage");
                            Log.w(TAG, "[ERROR] VirtualAdNetwork.getVirtualAdView");
                            Log.w(TAG, "errorCode: " + errorCode);
                            Log.w(TAG, "errorMessage: " + errorMessage);

                            if (VirtualAdvertising.this.uiViewListener != null) VirtualAdvertising.this.uiViewListener.onFailed();

                        } else {
                            JSONObject resultDataObject = jsonObject.getJSONObject("resultData");

                            JSONObject matchedWebviewObject = null;
                            JSONArray webviewArray = resultDataObject.getJSONArray("webviews");

                            // keeps the last webview whose priority is below Integer.MAX_VALUE
                            for (int i = 0, length = webviewArray.length(); i < length; i++) {
                                JSONObject webviewObject = webviewArray.getJSONObject(i);

                                if (Integer.MAX_VALUE > webviewObject.getInt("priority")) {
                                    matchedWebviewObject = webviewObject;
                                }
                            }

                            if (matchedWebviewObject != null) {
                                String personId = resultDataObject.getString("personId");
                                // A matched webview always enters the shared show path as step 1,
                                // which passes the step check and shows no loading dialog.
                                show(matchedWebviewObject, personId);

                            } else {
                                Log.i(TAG, "VirtualAdNetwork.getVirtualAdView : no data");
                                if (VirtualAdvertising.this.uiViewListener != null) VirtualAdvertising.this.uiViewListener.onFailed();
                            }
                        }

                    } catch (JSONException e) {
                        // Any missing key or malformed JSON, including from the private show, ends
                        // here with onFailed.
                        e.printStackTrace();
                        if (VirtualAdvertising.this.uiViewListener != null) VirtualAdvertising.this.uiViewListener.onFailed();
                    }

                } else {
                    if (VirtualAdvertising.this.uiViewListener != null) VirtualAdvertising.this.uiViewListener.onFailed();
                }
            }
        });
	}

	@Override
	public void close() {
		if (virtualAdPopup != null && virtualAdPopup.isShow())	{
			virtualAdPopup.close();
		}
	}

	/**
	 * Static entry used by setEnabled(false): it cancels a pending request and a cancellable
	 * popup, then closes a shown popup through closeByDismiss.
	 */
	public static void dismiss() {
		VirtualAdvertising.getInstance().cancel();

		if (null != VirtualAdvertising.getInstance().virtualAdPopup && VirtualAdvertising.getInstance().virtualAdPopup.isShow())	{
			VirtualAdvertising.getInstance().virtualAdPopup.closeByDismiss();
		}
	}

	public static void setEnabled(boolean enabled) {
		// Dismiss runs before the flag changes, so disabling also tears down what is already
		// pending or on screen.
		if (!enabled) dismiss();
		VirtualAdvertising.getInstance().enabled = enabled;
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {
		if (virtualAdPopup != null && virtualAdPopup.isShow()) {
			virtualAdPopup.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
			virtualAdLoading.onConfigurationChanged();
		}
	}

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) { }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) { }

	@Override
	public void onCreatedSession() {
		// Uses the application context, so it works before an activity is available.
		boolean newVersion = isNewVersion(ActivityManager.getInstance().getApplicationContext());
		if (newVersion) {
			VirtualAdLog.sendNewVersion("VirtualAD", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
	}

	/**
	 * Returns true only when the stored version differs from VERSION, and stores VERSION at the
	 * same time, so repeated calls after a change return false.
	 */
	boolean isNewVersion(Context context) {
		boolean result = false;
		if (!VirtualAdDataManager.getVersion(context).equals(VERSION)) {
			VirtualAdDataManager.setVersion(context, VERSION);
			result = true;
		}
		return result;
	}

	@Override
	public void onInitializedSession() {
		String timeOutSec = SessionImpl.getInstance().getUrl(GMC2_VIRTUAL_AD_TIME_SEC);

		if (!TextUtils.isEmpty(timeOutSec)) {
			// A value that is not an integer makes parseInt throw NumberFormatException here; an
			// empty or null value keeps the current timeout.
			VirtualAdNetwork.TIME_OUT_SEC = Integer.parseInt(timeOutSec);
		}
	}

	@Override
	public void onSignedSession() {
		cacheSkuList();
	}

	@Override
	public void onUpdatedSession(int updateType) {
		// Only update types 3 and 4 refresh the SKU cache; all other types are ignored.
		if (3 == updateType || 4 == updateType) {
			cacheSkuList();
		}
	}

	/**
	 * Reads market, game code and player ID at call time and hands them to a new SkuDataManager,
	 * which stores the list.
	 */
	private void cacheSkuList() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String marketID = ConfigurationImpl.getInstance().getMarket();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String playerID = SessionImpl.getInstance().getPlayerID();

		new SkuDataManager(context).setSkuList(marketID, gameCode, playerID);
	}

	@Override
	public void onDeepLink(Uri uri) {
		// The link's query parameters supply every value; see show(Uri) for the defaults used when
		// one is absent.
		show(uri);
	}

	@Override
	public void onLog(int category, int type, Map<String, Object> data) {
		if (isGameStartLog(category, type)) {
			// Cancel first so a response still in flight is discarded, then close any shown popup
			// through closeByStartGame.
			cancel();

			if (virtualAdPopup != null && virtualAdPopup.isShow()) {
				virtualAdPopup.closeByStartGame();
			}
		}
	}

	private boolean isCancellable() {
		return cancellable;
	}

	/**
	 * Marks a pending request as cancelled and, separately, cancels the popup if it reports itself
	 * cancellable; both checks run on every call.
	 */
	final void cancel() {
		if (isCancellable()) {
			cancelled = true;
		}

		if (virtualAdPopup != null && virtualAdPopup.isCancellable()) {
			virtualAdPopup.cancel();
		}
	}

	private boolean isGameStartLog(int category, int type) {
		// Matches only category 3 with type 1.
		return 3 == category && 1 == type;
	}

	private String createTrackingId() {
		// A random UUID has 36 characters; removing its 4 hyphens and upper-casing gives a
		// 32-character ID.
		return UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Reads the webview object's ids, file URL, position, size and modal flag; getString throws
	 * JSONException for a missing id or fileUrl, which the caller turns into onFailed.
	 */
	private void show(JSONObject object, String personId) throws JSONException {
		VirtualAdLogData logData = createVirtualAdLogData(
				object.getString("popupId"),
				object.getString("campaignId"),
				object.getString("patternCode"),
				createTrackingId(),
				personId,
				1,
				0
		);

		String fileUrl = object.getString("fileUrl");

		// Missing position defaults to 0 and missing size to 100, giving Rect(0, 0, 100, 100) when
		// none are sent.
		float left = (float) object.optDouble("posX", 0.0);
		float top = (float) object.optDouble("posY", 0.0);
		float width = (float) object.optDouble("width", 100.0);
		float height = (float) object.optDouble("height", 100.0);

		Rect rect = new Rect(left, top, width, height);
		// Only the exact value "Y" makes the popup modal; a missing key defaults to "N".
		boolean isModal = object.optString("isModal", "N").equals("Y");

		show(logData, fileUrl, isModal, rect);
	}

	/**
	 * Absent step and timeOnPrevStep become 0; a present but non-numeric value makes parseInt,
	 * parseLong or parseFloat throw NumberFormatException.
	 */
	private void show(Uri uri) {
		VirtualAdLogData logData = createVirtualAdLogData(
				uri.getQueryParameter("popupId"),
				uri.getQueryParameter("campaignId"),
				uri.getQueryParameter("patternCode"),
				uri.getQueryParameter("trackingId"),
				uri.getQueryParameter("personId"),
				uri.getQueryParameter("step") == null ? 0 : Integer.parseInt(uri.getQueryParameter("step")),
				uri.getQueryParameter("timeOnPrevStep") == null ? 0 : Long.parseLong(uri.getQueryParameter("timeOnPrevStep"))
		);

		String fileUrl = uri.getQueryParameter("fileUrl");

		if (fileUrl != null) {
			// The fileUrl parameter is decoded before the prefix check below.
			fileUrl = Uri.decode(fileUrl);
		}

		// A link from outside opens only a page of the ad server's own site.
		Uri popupUri = Uri.parse(String.valueOf(SessionImpl.getInstance().getUrl("popupUrl")));
		// A null fileUrl skips this check and is refused by the public show with its own message.
		if (fileUrl != null && !fileUrl.startsWith(popupUri.getScheme() + "://" + popupUri.getAuthority() + "/")) {
			Log.e(TAG, "cannot show: url is not the ad server's");
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		// Same defaults as the JSON path: position 0 and size 100 when a parameter is absent.
		float left = uri.getQueryParameter("posX") == null ? 0.0f : Float.parseFloat(uri.getQueryParameter("posX"));
		float top = uri.getQueryParameter("posY") == null ? 0.0f : Float.parseFloat(uri.getQueryParameter("posY"));
		float width = uri.getQueryParameter("width") == null ? 100.0f : Float.parseFloat(uri.getQueryParameter("width"));
		float height = uri.getQueryParameter("height") == null ? 100.0f : Float.parseFloat(uri.getQueryParameter("height"));

		Rect rect = new Rect(left, top, width, height);
		// Only the exact value "Y" makes the popup modal; an absent parameter means modeless.
		boolean isModal = uri.getQueryParameter("isModal") != null && uri.getQueryParameter("isModal").equals("Y");

		show(logData, fileUrl, isModal, rect);
    }

	/**
	 * Checks run in order (URL, step, activity), each reporting onFailed and returning; the popup
	 * work then runs on the activity's UI thread.
	 */
	public void show(final VirtualAdLogData logData, final String fileURL, final boolean isModal, final Rect rect) {
		if (fileURL == null) {
			Log.e(TAG, "cannot show: url is null");
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		// A deep link without a step parameter arrives here with step 0 and is refused.
		if (logData.getStep() == 0) {
			Log.e(TAG, "cannot show: step is null");
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		// Deep links can arrive before any show(int) call stored an activity, so it is fetched
		// here if still missing.
		if (activity == null) {
			activity = ActivityManager.getInstance().getActivity();
		}

		if (activity == null) {
			Log.e(TAG, "activity is null");
			if (uiViewListener != null) uiViewListener.onFailed();
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Captures the listener at the time the runnable runs and passes it to the popup.
				final UIView.UIViewListener eventlistener = uiViewListener;

				if (virtualAdPopup != null && virtualAdPopup.isShow())
				{
					// Only one popup is kept: a shown one is closed through closeByOtherAD before
					// the new one is created.
					virtualAdPopup.closeByOtherAD();
					virtualAdPopup = null;
				}

				if (isModal)
				{
					virtualAdPopup = new VirtualAdModalView(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				}
				else
				{
					virtualAdPopup = new VirtualAdModelessView(activity);
				}

				StringBuilder urlBuilder = new StringBuilder(fileURL);
				// For example, a URL that already has "?a=1" gets "&language=en_US" appended under
				// an en_US locale, and one without a query gets "?language=en_US".
				String appendSeparator = fileURL.contains("?") ? "&" : "?";

				urlBuilder.append(appendSeparator).append("language").append("=").append(Uri.encode(Locale.getDefault().toString()));

				// The load callback may come off the main thread, so it posts its dialog changes
				// to the main looper.
				virtualAdPopup.initialize(logData, urlBuilder.toString(), rect, eventlistener, new VirtualAdPopup.LoadingListener() {
					@Override
					public void onLoad(final boolean isSuccess) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isSuccess)
								{
									// On success the loading dialog is dismissed and dropped; on
									// failure it stays and shows its retry view.
									if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
										virtualAdLoading.dismiss();
										virtualAdLoading = null;
									}
								}
								else
								{
									if (virtualAdLoading != null && virtualAdLoading.isShowing()) {
										virtualAdLoading.setRetryView();
									}
								}
							}
						});
					}
				});

				// The popup is opened before the loading dialog is created, so for later steps the
				// dialog is shown after it.
				virtualAdPopup.open();

				int LOADING_THRESHOLD = 1;
				// Steps 2 and above show a loading dialog; step 1, used for every server-matched
				// ad, never does.
				if (logData.getStep() > LOADING_THRESHOLD)
				{
					if(virtualAdLoading != null && virtualAdLoading.isShowing()){
						virtualAdLoading.dismiss();
						virtualAdLoading = null;
					}

					// The dialog receives fileURL without the appended language parameter.
					virtualAdLoading = new VirtualAdLoading(activity, logData, fileURL, isModal, rect);
					virtualAdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Log.i(TAG, "Virtual AD Loading Dialog onCancel");
							// Cancelling the loading dialog logs an implicit close with reason
							// network_error and zero time, then cancels and closes the popup.
							VirtualAdLog.implicitCloseVirtualAD(logData, 0L, "network_error");
							cancel();
							if (virtualAdPopup != null) {
								virtualAdPopup.close();
							}
						}
					});
					virtualAdLoading.show();
				}
			}
		});

	}

    /**
     * Builds request infos with a null location.
     */
    private VirtualAdNetwork.VirtualAdRequestInfos createVirtualAdRequestInfos() {
        return createVirtualAdRequestInfos(null);
    }

    /**
     * Fills every field from the configuration, the session and the default locale at call time,
     * so values reflect the current session.
     */
    private VirtualAdNetwork.VirtualAdRequestInfos createVirtualAdRequestInfos(Integer location) {
        VirtualAdNetwork.VirtualAdRequestInfos virtualAdRequestInfos = new VirtualAdNetwork.VirtualAdRequestInfos();

        virtualAdRequestInfos.gameCode = ConfigurationImpl.getInstance().getGameCode();
        virtualAdRequestInfos.playerId = SessionImpl.getInstance().getPlayerID();
        virtualAdRequestInfos.market = ConfigurationImpl.getInstance().getMarket();
        virtualAdRequestInfos.location = location;
        virtualAdRequestInfos.countryCode = SessionImpl.getInstance().getCountryCode();
        virtualAdRequestInfos.joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        virtualAdRequestInfos.language = Locale.getDefault().toString();
        virtualAdRequestInfos.region = SessionImpl.getInstance().getRegion();
        virtualAdRequestInfos.worldId = SessionImpl.getInstance().getWorld();

        return virtualAdRequestInfos;
    }


	/**
	 * Copies each argument into a new VirtualAdLogData through its setters.
	 */
	private VirtualAdLogData createVirtualAdLogData(String popupId, String campaignId, String patternCode, String trackingId, String personId, int step, long timeOnPrevStep) {
	    VirtualAdLogData virtualAdLogData = new VirtualAdLogData();

        virtualAdLogData.setPopupId(popupId);
		virtualAdLogData.setCampaignId(campaignId);
		virtualAdLogData.setPatternCode(patternCode);
		virtualAdLogData.setTrackingId(trackingId);
		virtualAdLogData.setPersonId(personId);
		virtualAdLogData.setStep(step);
		virtualAdLogData.setTimeOnPrevStep(timeOnPrevStep);

	    return virtualAdLogData;
	}


	/**
	 * The JVM initializes the holder class once, on the first call, so all callers share one
	 * instance.
	 */
	public static VirtualAdvertising getInstance() {
		return VirtualAdvertisingHolder.instance;
	}


	private static class VirtualAdvertisingHolder {
		static final VirtualAdvertising instance = new VirtualAdvertising();
	}
	
	
	/**
	 * Package-private; only logs the version, leaving all state at its field defaults.
	 */
	VirtualAdvertising() {
		android.util.Log.i(TAG, "[Plug-in Version] Virtual AD : " + VERSION);
    }

}
