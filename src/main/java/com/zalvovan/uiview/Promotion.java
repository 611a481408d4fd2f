/*
 * Loads promotion pop-up info from the server once a session is signed in or updated, caches its
 * HTML and images on the device, and shows the entries in a PromotionDialog on request.
 * popupStatus tracks the fetch: 0 means not loaded or failed, 1 means a request is in flight, and
 * 2 means loaded. Calls to showWebView that come too early are queued on the session or on this
 * object's queue and replayed later with asyncFlag true. isCalledPromotion blocks a second show
 * until the dialog is dismissed. onInitializedSession clears all fetched state and any queued show
 * requests.
 */
package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.promotion.PromotionDataManager;
import com.zalvovan.uiview.promotion.PromotionDialog;
import com.zalvovan.uiview.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements IUIView {
	static final String TAG = Promotion.class.getName();

	/**
	 * Read under the instance lock by showWebView to decide whether to show, queue or fail;
	 * written only by requestPromotionViewInfo, its callback and onInitializedSession.
	 */
	volatile int popupStatus = 0;
	/**
	 * Set when a show is accepted. Cleared on dismiss, on a "no data" open result, or when a
	 * replayed show fails.
	 */
	volatile boolean isCalledPromotion = false;
	/**
	 * Deferred showWebView replays. The fetch callback runs and empties them under the instance
	 * lock.
	 */
	volatile Queue<Runnable> queue = new LinkedList<>();

	JSONArray webViews = new JSONArray();
	/**
	 * The entries preLoading kept from webViews. This list is handed to the dialog.
	 */
	ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<JSONObject>> showUrlMap = new HashMap<Integer, List<JSONObject>>();
	private int currentLocation = 0;

	public static int PROMOTION_BASE = 0;
	PromotionDialog promotionDialog;

	@Override
	public void setLocation(int pos, int base) {
		PROMOTION_BASE = pos;
	}

	@Override
	public void onCreatedSession() {
	}

	@Override
	public void onInitializedSession() {
		popupStatus = 0;
		isCalledPromotion = false;
		queue = new LinkedList<>();
		webViews = new JSONArray();
		showUrls = new ArrayList<JSONObject>();
		showUrlMap = new HashMap<Integer, List<JSONObject>>();
		currentLocation = 0;
	}
	
	@Override
	public void onSignedSession() {
		requestPromotionViewInfo();
	}
	
	@Override
	public void onUpdatedSession(int signState)
	{
		// Every sign state except 2 triggers a refetch.
		if (2 != signState) {
			requestPromotionViewInfo();
		}
	}

	@Override
	public void show(int location, UIViewListener listener) {
		// Outside callers always enter with asyncFlag false. Only queued replays pass true.
		showWebView(location, listener, false);
	}

	@Override
	public void close() {
		if (promotionDialog != null && promotionDialog.isShowing())
			promotionDialog.dismiss();
	}

	@Override
	public void onResume() {
		if (promotionDialog != null && promotionDialog.isShowing())
			promotionDialog.onResume();

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (promotionDialog != null)
			promotionDialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (promotionDialog != null && promotionDialog.isShowing())
			promotionDialog.onConfigurationChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Streams the URL into cachedFile in 2048-byte chunks, then renames it to the final name
	 * filesDir. Returns false only when an IOException is thrown.
	 */
	private boolean saveBitmapToFile(String imageUrl, File filesDir , File cachedFile) {
		try {
			URL url = new URL(imageUrl);
			InputStream is = url.openStream();
			OutputStream os = null;
			try {
				os = new FileOutputStream(cachedFile);

				byte[] b = new byte[2048];
				int length;

				while ((length = is.read(b)) != -1) {
					os.write(b, 0, length);
				}
			} finally {
				// The nested finally closes the output stream even if closing the input throws.
				try {
					is.close();
				} finally {
					if (os != null) {
						os.close();
					}
				}
			}

			if (null != cachedFile) {
				if( true == cachedFile.canRead() ) {
					// Writing to a temp name first means a half-written download never sits under
					// the final name that saveBitmapFromUrl treats as an already cached file.
					if( true == cachedFile.renameTo(filesDir) ) {
						cachedFile.delete();
					}
				}
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	final boolean saveBitmapFromUrl(final String imageUrl) {
		boolean refinedCache = true;
		final Context context = ActivityManager.getInstance().getApplicationContext();
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("preLoading UiView imageUrl\n");
		logBuffer.append(imageUrl);
		logBuffer.append("\n");

		String[] names = imageUrl.split("/");
		String fileName = names[names.length -1];
		String tempFileName = fileName + "temp";
		File filesDir = new File(context.getFilesDir(), fileName);
		File cachedFile = new File(context.getFilesDir(), tempFileName);

		if( true == (filesDir != null && filesDir.exists()) ) {
			logBuffer.append("preLoading UiView image is already cached\n");
			logBuffer.append("preLoading UiView End");
			Log.v(TAG, logBuffer.toString());
		}
		else {
			if(true == saveBitmapToFile(imageUrl, filesDir, cachedFile) ) {
				logBuffer.append("preLoading webViewPopUp image cache completed\n");
				Log.v(TAG, logBuffer.toString());
			} else {
				refinedCache = false;
				// On failure, removes any file under the final name so a later run downloads it
				// again.
				if( null != filesDir && filesDir.exists() ) {
					filesDir.delete();
				}
				Log.v(TAG, logBuffer.toString());
			}
		}
		return refinedCache;
	}

	private void getHTMLData(final String webViewFile) {
		if( true != TextUtils.isEmpty(webViewFile) ) {
			final Context context = ActivityManager.getInstance().getApplicationContext();
			String[] names = webViewFile.split("/");
			final String webViewFileName = names[names.length - 1];

			HttpAsyncTask httpTask = new HttpAsyncTask(webViewFile, "GET");
			httpTask.execute(new HashMap<String, String>(), new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(final Result result, final String response) {

					Runnable task = new Runnable() {
						@Override
						public void run() {
							boolean downloadResult = true;
							if (true == result.isSuccess()) {
								// images referenced by <img src="..."> are cached and replaced by local file paths
								ArrayList<String> urlReg = new ArrayList<String>();
								// The lookbehind matches only a src value that directly follows
								// `<img src="`, so it catches double-quoted src written as the
								// first attribute.
								Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
								Matcher m = p.matcher(response);
								int urlLinkCount = 0;

								while (m.find()) {
									urlReg.add(m.group());
									urlLinkCount++;
								}
								String[] webViewFileNames = new String[urlLinkCount];

								// Splitting on the same pattern removes the URLs. For `a<img
								// src="u1">b<img src="u2">c` the pieces are `a<img src="`,
								// `">b<img src="` and `">c`, so each piece except the last needs a
								// path appended.
								String[] returnRegexString = response.split("(?<=<img src=\")[^\"]*");

								StringBuffer retunString = new StringBuffer();
								StringBuffer strWebViewFileName = new StringBuffer();

								for (int i = 0; i < urlReg.size(); i++) {

									String imageUrl = urlReg.get(i);
									if (false == saveBitmapFromUrl(imageUrl)) {
										downloadResult = false;
										Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
									} else {
										Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
									}
									String[] imageNames = imageUrl.split("/");
									webViewFileNames[i] = imageNames[imageNames.length - 1];
								}

								for (int i = 0; i < returnRegexString.length; i++) {
									retunString.append(returnRegexString[i]);
									// This is the same as i < length, so the trailing piece gets
									// no path.
									if (i + 1 <= webViewFileNames.length) {
										retunString.append("file://" + context.getFilesDir() + "/");
										retunString.append(webViewFileNames[i]);
										strWebViewFileName.append(webViewFileNames[i] + "/");
									}
								}
								// If any image failed, nothing is stored, so preLoading finds no
								// cached HTML on its next run and calls getHTMLData again.
								if (true == downloadResult) {
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
									// Keyed by the HTML URL's last path segment, the same name
									// preLoading passes to getFileData.
									PromotionDataManager.insertHtmlToDB(context, webViewFileName, retunString.toString());
								}
							}
						}
					};

					// The image downloads block, so they run off the HTTP callback on the shared
					// pool, or on a new thread when no pool exists.
					ThreadPoolExecutor mThreadPool = ThreadPoolManager.getInstance().getThreadPool();
					if (mThreadPool == null) {
						new Thread(task).start();
					} else {
						mThreadPool.execute(task);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds showUrls from webViews. If JSON parsing fails partway, the entries read before the
	 * failure are still used.
	 */
	final void preLoading() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		ArrayList<JSONObject> webViewInfo = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < webViews.length(); i++) {
				webViewInfo.add(webViews.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for ( int index = 0; index < webViewInfo.size(); index++ ) {
			String imageFile = webViewInfo.get(index).optString("fileUrl");

			String transactionDate = PromotionDataManager.loadTransactions(context, imageFile);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// An entry whose stored transaction date equals today in yyyyMMdd form is left out of
			// showUrls entirely, so it is not shown again that day.
			if(transactionDate.equals(sdf.format(new Date())) )
				continue;

			JSONObject info = webViewInfo.get(index);
			String webViewTypeCd = info.optString("webViewTypeCd");

			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append("preLoading UiView fileUrl\n");
			logBuffer.append(imageFile);
			logBuffer.append("\n");

			// Only type "0" entries are HTML pages needing a local copy. Entries of any other type
			// are added to showUrls as they are.
			if ( true == webViewTypeCd.equals("0") ) {
				String[] names = imageFile.split("/");
				String firstFileName = names[names.length -1];

				String returnHtmlString = PromotionDataManager.getFileData(context, firstFileName);
				if( null == returnHtmlString ) {
					Log.v(TAG, logBuffer.toString());
					getHTMLData(imageFile);
				} else {
					logBuffer.append("preLoading UiView fileUrl is already cached");
					Log.v(TAG, logBuffer.toString());
				}
			}
			// Added even while its HTML download is still running in the background.
			showUrls.add(info);
		}
	}
	
	/**
	 * Does nothing while a fetch is in flight (status 1). Otherwise it sends the request and marks
	 * status 1. The callback sets status 2 on a parsable answer and 0 on any failure, then drains
	 * the queue.
	 */
	private synchronized void requestPromotionViewInfo() {
		HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				// The answer comes on the HTTP thread: a show that finds the request in flight
				// queues itself under the same lock, so it is never queued after the drain.
				synchronized (Promotion.this) {
				if(true == result.isSuccess()) {
					try {
						JSONObject objJson = (new JSONObject(response)).getJSONObject("webView");
						webViews = objJson.getJSONArray("webViews");
						// The new list leaves earlier dialogs and showUrlMap entries holding the
						// old list.
						showUrls = new ArrayList<JSONObject>();
						preLoading();
						popupStatus = 2;
					} catch (JSONException e) {
						e.printStackTrace();
						popupStatus = 0;
					}
				}
				else {
					popupStatus = 0;
				}

				// Replays re-enter the synchronized showWebView on this thread, which already
				// holds the lock. Status is now 2 or 0, so they show or fail instead of queuing
				// again.
				while(queue.peek()!=null){
					Log.d(TAG, "queue poll...");
					queue.poll().run();
				}
				}
			}
		};

		SessionImpl session;
		if (1 == popupStatus) {
			// wait
			Log.v(TAG, "popupStatus : " + popupStatus);
		} else {
			session = SessionImpl.getInstance();
			PromotionNetwork.requestPromotionViewInfo(
					ActivityManager.getInstance().getApplicationContext(),
					session.getUrl("marblePopUrl"),
					session.getPlayerID(),
					listener);
			// The callback synchronizes on this instance, so a response on another thread waits
			// until this method returns and cannot be overwritten back to 1.
			popupStatus = 1;
		}
	}

	/**
	 * Branch order matters. Replays fail if the session or popup info still isn't ready. A direct
	 * call fails if a show is already active. Otherwise the call waits on whichever step is
	 * missing, or shows.
	 */
	public synchronized void showWebView(final int location, final UIViewListener listener, boolean asyncFlag)
	{
		final SessionImpl session = SessionImpl.getInstance();
		SessionStatus ss = session.getStatus();

		// compare below zero means the session status ranks below INITIALIZED.
		if ( true == asyncFlag  && ss.compare(SessionStatus.INITIALIZED) < 0 ) {
			Log.e(TAG, "Fail to get zalvovanS constants");

			if (listener != null) {
				listener.onFailed();
			}

			isCalledPromotion = false;
		} else if ( asyncFlag && 2 > popupStatus ) {
			Log.e(TAG, "Fail to get popup Info");

			if (listener != null) {
				listener.onFailed();
				
			}

			isCalledPromotion = false;
		} else if ( ! asyncFlag && true == isCalledPromotion ) {
			Log.e(TAG, "Already API called : showPromotionView");

			if (listener != null) 
				listener.onFailed();
		} else {

			// Set before any waiting, so a second direct call made during the wait is rejected.
			isCalledPromotion = true;

			if (SessionStatus.NONE == ss) {
				Log.d(TAG, "session not initialized. waiting...");
				// Queued on the session for a later replay with asyncFlag true, then the session's
				// initialize() is started.
				session.getQueue().add(new Runnable() {
					@Override
					public void run() {
						showWebView(location, listener, true);
					}
				});
				session.initialize();
			} else if (SessionStatus.INITIALIZING == ss) {
				Log.d(TAG, "session initialing.. waiting...");
				session.getQueue().add(new Runnable() {
					@Override
					public void run() {
						showWebView(location, listener, true);
					}
				});
			} else if (this.popupStatus == 0) {
				Log.d(TAG, "popup not initialized. waiting...");
				this.queue.add(new Runnable() {
					@Override
					public void run() {
						showWebView(location, listener, true);
					}
				});
				this.requestPromotionViewInfo();
			} else if (1 == this.popupStatus) {
				Log.d(TAG, "popup initialing.. waiting...");
				this.queue.add(new Runnable() {
					@Override
					public void run() {
						showWebView(location, listener, true);
					}
				});
			} else {

				// Session values are read on the calling thread. The dialog itself is built on the
				// UI thread.
				final Activity activity = ActivityManager.getInstance().getActivity();
				final String playerID = session.getPlayerID();
				final String gameInfoUrl = session.getUrl("gameInfoUrl");

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Recorded so sendClosePromotionViewLog can find the entries of the dialog
						// shown last.
						currentLocation = location;
						showUrlMap.put(location, showUrls);
						promotionDialog = new PromotionDialog(activity, location, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, showUrls, gameInfoUrl, playerID, listener);

						// Clearing the flag on dismiss lets the next show call through.
						promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Log.v(TAG, "webViewDialog onDismiss");
								isCalledPromotion = false;
							}
						});

						// Cookies are set before open() so the dialog's pages are loaded with
						// them.
						Map<String, String> promotionCookies = session.getCookieForPromotionView();
						CookieHelper.setZalvovanCookies(activity, promotionCookies);
						Map<String, String> commonCookies = session.getCommonCookies();
						CookieHelper.setZalvovanCookies(activity, commonCookies);

						// This exact message from open() is treated as nothing shown, so the flag
						// is cleared.
						if (promotionDialog.open().equals("There is no data to show WebView")) {
							isCalledPromotion = false;
						}
					}
				});
			}
		}
	}

	public void setIsCalledPromotion( boolean isCalled ) {
		isCalledPromotion = isCalled;
	}

	public String getActionScript(String url) {
		String query = null;
		String action = "receiveRewardOk";
		String actionLower = action.toLowerCase();

		if(  true == url.startsWith("http://" + action) || true == url.startsWith("http://" + actionLower) ) {
			int pos = -1;

			query = "action=";
			if ( -1 < ( pos = url.indexOf(query) ) ) {
				int start = pos + query.length();
				String actionUrl = url.substring(start);
				Log.v(TAG, "reload url : " + actionUrl);
				return actionUrl;
			}
		}

		return null;
	}

	public String getUserIDUrl(String fileUrl) {

		Log.i(TAG, "USERID WINDOW");
		String prefix = "http://[userIdLink]";
		
		String url = null;
		if( true == fileUrl.contains(prefix) ) {
			SessionImpl session = SessionImpl.getInstance();
			String userId = session.getPlayerID();
			url = fileUrl.substring( prefix.length() );
			
			if( true == url.contains("?") )
				url = url + "&userId=" + userId;
			else
				url = url + "?userId=" + userId;
		}
		return url;
	}

	public String getCurrentWindowUrl( String url ) {
		String prefix = "http://[selfLink]";
		String retrunUrl = null;

		if( true == url.contains(prefix) ) {
			retrunUrl = url.substring( prefix.length() );
		}
		return retrunUrl;
	}

	/**
	 * Segment IDs stay -1 when segmentInfo or its keys are missing. Nothing is logged when no
	 * entry with this seq is found.
	 */
	public void sendClosePromotionViewLog( int webViewSeq ){
		int ccid = -1;
		long uid = -1;
		long sid = -1;
		int seq = 0;
		JSONObject webViewInfo = getWebViewData( webViewSeq );
		if( null != webViewInfo ) {
			seq = webViewInfo.optInt("seq", 0);

			JSONObject segmentInfo = webViewInfo.optJSONObject("segmentInfo");
			if( null != segmentInfo ) {
				ccid = segmentInfo.optInt("csId", -1);
				uid = segmentInfo.optLong("hId", -1);
				sid = segmentInfo.optLong("sId", -1);
			}

			ZalvovanLog.closePopupView(currentLocation, seq, ccid, uid, sid);
		}
	}

	/**
	 * Searches only the list of the last shown location. An entry without an integer "seq" throws,
	 * which makes the whole lookup return null even if a later entry would match.
	 */
	private JSONObject getWebViewData( int webViewSeq ) {
		JSONObject viewInfo = null;

		if( false == showUrlMap.containsKey(currentLocation) ) {
			return null;
		}

		try {
			List<JSONObject> viewData = showUrlMap.get(currentLocation);
			for( JSONObject obj : viewData ) {
				if( webViewSeq == obj.getInt("seq") ) {
					viewInfo = obj;
					break;
				}
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			viewInfo = null;
		}
		return viewInfo;
	}

	/**
	 * Package-private, so outside code gets the shared instance through getInstance.
	 */
	Promotion() {}

	/**
	 * The instance is created when the holder class is first used, and JVM class initialization
	 * makes that creation happen only once across threads.
	 */
	static class PromotionHolder {
		static final Promotion instance = new Promotion();

		private PromotionHolder() {}
	}

	public static Promotion getInstance() {
		return PromotionHolder.instance;
	}

}
