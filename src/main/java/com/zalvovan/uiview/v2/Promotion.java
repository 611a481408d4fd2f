/*
 * Singleton plugin that fetches promotion popup settings from the server, caches their HTML and
 * images locally, and shows them in a PromotionDialog at a chosen location. onSignedSession and
 * onUpdatedSession call requestPromotionViewInfo. That method marks popupStatus as in flight (1),
 * then on the response stores webViews, runs preLoading and sets status 2, or 0 on failure. It
 * then drains a queue of deferred showWebView calls. showWebView gates on session status,
 * popupStatus, a per-player persisted skip count for MAIN, and the isCalledPromotion flag, which
 * the dialog's dismiss listener clears.
 */
package com.zalvovan.uiview.v2;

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
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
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

public class Promotion implements IUIView
{
	/**
	 * Location ids are set only by setLocation; until then all three are 0 and therefore equal.
	 */
	public static int PROMOTION_BASE;
	public static int MAIN; 		// 메인팝업
	public static int EVENT;	// 이벤트
	public static int ETC;	// 기타

	/**
	 * Compared with the version persisted by PromotionDataManager in isNewVersion.
	 */
	private static final String VERSION = "1.0.0.4000";
	
	static final String TAG = Promotion.class.getName();
	
	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
	 * class initialisation makes that creation happen once.
	 */
	static class PromotionHolder
	{
		static final Promotion instance = new Promotion();
	}

	public static Promotion getInstance()
	{
		return PromotionHolder.instance;
	}
	
	@Override
	public void setLocation(int base, int offset)
	{
		PROMOTION_BASE = base;
		MAIN = PROMOTION_BASE; 		// 메인팝업
		EVENT = PROMOTION_BASE + 1;	// 이벤트
		ETC = PROMOTION_BASE + 2;	// 기타
	}
	
	@Override
	public void show(int location, UIViewListener listener)
	{
		showWebView(location, listener, false);
	}

	@Override
	public void close()
	{
		if(promotionDialog != null && promotionDialog.isShowing())
		{
			promotionDialog.dismiss();
		}
	}

	@Override
	public void onCreatedSession()
	{
		// isNewVersion stores VERSION when it differs, so the new-version log is sent once per
		// change of stored version.
		if(isNewVersion(ActivityManager.getInstance().getApplicationContext()))
		{
			PromotionLog.sendNewVersion("Promotion_v2", Promotion.VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
	}
	
	@Override
	public void onInitializedSession()
	{
		popupStatus = 0;
		isCalledPromotion = false;
		queue = new LinkedList<Runnable>();
		webViews = new JSONArray();
		showUrls = new ArrayList<JSONObject>();
		showUrlMap = new HashMap<Integer, List<JSONObject>>();
		currentLocation = 0;
	}

	@Override
	public void onSignedSession()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();

		//시작횟수 증가
		long skipCount = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
		skipCount++;
		PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);

		requestPromotionViewInfo();
	}

	@Override
	public void onUpdatedSession(int constantUpdateResult)
	{
		if(4 == constantUpdateResult
			|| 3 == constantUpdateResult)
		{
			String skipCountConfig = SessionImpl.getInstance().getUrl("skipCount");
			// Default maximum is 3; an unparsable value keeps 3 and a negative one is reset to 3.
			int skipCountMax = 3;
			if(false == TextUtils.isEmpty(skipCountConfig))
			{
				try
				{
					skipCountMax = Integer.parseInt(skipCountConfig);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				if(skipCountMax < 0)
				{
					skipCountMax = 3;
				}
			}

			Context context = ActivityManager.getInstance().getApplicationContext();
			long skipCount = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

			// POPUP을 요청하지 않도록 설정된 값(skipCountMax)보다 스킵횟수가 적을경우에만 POPUP을 요청하도록 함
			if(skipCount <= skipCountMax)
			{
				skipCount = skipCountMax + 1;
			}
			else
			{
				skipCount++;
			}

			PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);
		}

		if(2 != constantUpdateResult)
		{
			requestPromotionViewInfo();
		}
	}

	@Override
	public void onResume()
	{
		if(promotionDialog != null && promotionDialog.isShowing())
		{
			promotionDialog.onResume();
		}
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
		if(promotionDialog != null)
		{
			promotionDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(promotionDialog != null && promotionDialog.isShowing())
		{
			promotionDialog.onConfigurationChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	boolean isNewVersion(Context context)
	{
		boolean isDifferent = false;
		
		String version = PromotionDataManager.getVersion(context);
		if(!version.equals(VERSION))
		{
			isDifferent = true;
			PromotionDataManager.setVersion(context, VERSION);
		}
		
		return isDifferent;
	}
	
	Promotion()
	{
	}

	PromotionDialog promotionDialog;	
	/**
	 * 0 means no popup info, 1 means a request is in flight, 2 means webViews and showUrls are
	 * loaded; showWebView only opens the dialog at 2.
	 */
	volatile int popupStatus = 0;
	/**
	 * Set while a promotion is being shown so that a second non-retry showWebView call fails;
	 * cleared on dismiss, on skip, on failed retries, and when the dialog has nothing to show.
	 */
	volatile boolean isCalledPromotion = false;
	/**
	 * Holds showWebView retries deferred until the popup-info response arrives; they are drained
	 * in the response callback.
	 */
	volatile Queue<Runnable> queue = new LinkedList<Runnable>();
	JSONArray webViews = new JSONArray();
	/**
	 * Entries accepted by preLoading, passed to the dialog and recorded per location in showUrlMap
	 * for the close log lookup.
	 */
	ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<JSONObject>> showUrlMap = new HashMap<Integer, List<JSONObject>>();
	private int currentLocation = 0;
	
	private boolean saveBitmapToFile(String url, File file, File tmpFile)
	{
		boolean ret = false;

		try
		{
			URL imageUrl = new URL(url);

			// Streams
			InputStream is = null;
			OutputStream os = null;
			try
			{
			is = imageUrl.openStream();
			os = new FileOutputStream(tmpFile);

			byte[] b = new byte[2048];
			int length;

			while( (length = is.read(b)) != -1) os.write(b, 0, length);
			}
			finally
			{
				// Nested finally closes the output stream even if closing the input stream throws.
				try
				{
					if(is != null) is.close();
				}
				finally
				{
					if(os != null) os.close();
				}
			}

			if( tmpFile != null )
			{
				if( tmpFile.canRead() )
				{
					if( tmpFile.renameTo(file) ) tmpFile.delete();
				}
			}
			ret = true;
		}
		catch (IOException e) {}

		return ret;
	}
	
	final boolean saveBitmapFromUrl(String imageUrl)
	{
		boolean ret = true;
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		StringBuffer sb = new StringBuffer();
		sb.append("preLoading UiView imageUrl\n");
		sb.append(imageUrl);
		sb.append("\n");
		
		String[] arr = imageUrl.split("/");
		String fileName = arr[arr.length-1];
		String tmpFileName = fileName + "temp";
		
		File file = new File(context.getFilesDir(), fileName);
		File tmpFile = new File(context.getFilesDir(), tmpFileName);
		
		if( file != null && file.exists() )
		{
			sb.append("preLoading UiView image is already cached\n");
			sb.append("preLoading UiView End");
			Log.v(TAG, sb.toString());
		}
		else
		{
			if( true == saveBitmapToFile(imageUrl, file, tmpFile) )
			{
				sb.append("preLoading webViewPopUp image cache completed\n");
				Log.v(TAG, sb.toString());
			}
			else
			{
				// On a failed download any file under the final name is removed so a partial image
				// is never treated as cached.
				if( file != null && file.exists() )
				{
					file.delete();
				}
				
				ret = false;
				
				Log.v(TAG, sb.toString());
			}
		}
		
		return ret;
	}

	private void getHTMLData(String fileUrl)
	{
		if(false == TextUtils.isEmpty(fileUrl))
		{
			final Context context = ActivityManager.getInstance().getApplicationContext();
			String[] arr = fileUrl.split("/");
			final String webViewFileName = arr[arr.length - 1];

			HttpAsyncTask httpTask = new HttpAsyncTask(fileUrl, "GET");
			httpTask.execute(new HashMap(), new HttpAsyncTask.HttpAsyncTaskListener()
			{
				@Override
				public void onReceive(final Result result, final String response)
				{
					Runnable task = new Runnable()
					{
						@Override
						public void run()
						{
							if(true == result.isSuccess())
							{
								StringBuffer sb;
								ArrayList<String> imageUrls = new ArrayList<String>();
								// Lookbehind matches just the value after each <img src=", so the
								// same pattern both collects the URLs and, in split, cuts them out
								// of the page.
								String patternString = "(?<=<img src=\")[^\"]*";
								Pattern pattern = Pattern.compile(patternString);
								Matcher matcher = pattern.matcher(response);
								while(matcher.find())
								{
									imageUrls.add(matcher.group());
								}

								String[] imageFileName = new String[imageUrls.size()];
								String[] separatedArr = response.split("(?<=<img src=\")[^\"]*");
								sb = new StringBuffer();
								StringBuffer sb2 = new StringBuffer();
								boolean isAllLoaded = true;

								for (int j = 0; j < imageUrls.size(); j++)
								{
									String[] imageUrlArr = imageUrls.get(j).split("/");
									String url = imageUrls.get(j);
									String fileName = imageUrlArr[imageUrlArr.length - 1];
									// Every image is attempted even after a failure; isAllLoaded
									// records whether any failed.
									if(false == saveBitmapFromUrl(url))
									{
										Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (j + 1) + "'s Image Download FAIL.");
										isAllLoaded = false;
									}
									else
									{
										Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (j + 1) + "'s Image Download SUCCESS.");
									}

									imageFileName[j] = fileName;
								}

								// 이미지 주소를 로컬 캐시 파일 경로로 교체
								for (int k = 0; k < separatedArr.length; k++)
								{
									sb.append(separatedArr[k]);

									// Inserts a local path after each piece that has a matching
									// image, so the last piece gets none.
									if(k + 1 <= imageFileName.length)
									{
										sb.append("file://" + context.getFilesDir() + "/");
										sb.append(imageFileName[k]);
										sb2.append(imageFileName[k] + "/");
									}
								}
								// The rewritten HTML is saved, keyed by the page's file name, only
								// when every image was cached; otherwise nothing is stored and a
								// later preLoading tries again.
								if(true == isAllLoaded)
								{
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + "Image Download COMPLETE.");
									PromotionDataManager.insertHtmlToDB(context, webViewFileName, sb.toString());
								}
							}
						}
					};

					ThreadPoolExecutor threadPool = ThreadPoolManager.getInstance().getThreadPool();
					if(null == threadPool)
					{
						Thread t = new Thread(task);
						t.start();
					}
					else
					{
						threadPool.execute(task);
					}
				}
			});
		}
	}

	final void preLoading()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		ArrayList<JSONObject> jArr = new ArrayList<JSONObject>();
		
		try
		{
			// A JSONException stops the copy, leaving only the entries read before it.
			for(int i=0; i<webViews.length(); i++)
			{
				JSONObject jObj = webViews.getJSONObject(i);
				jArr.add(jObj);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		for(int i=0; i<jArr.size(); i++)
		{
			String fileName = jArr.get(i).optString("fileUrl");

			if(false == PromotionDataManager.loadTransactions(context, fileName).equals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())))
			{
				JSONObject jObj  = jArr.get(i);
				String type = jObj.optString("webViewTypeCd");
				
				StringBuffer sb = new StringBuffer();
				sb.append("preLoading UiView fileUrl\n");
				sb.append(fileName);
				sb.append("\n");
				
				if(true == type.equals("0"))
				{
					String[] arr = fileName.split("/");
					String name = arr[arr.length-1];
					if( PromotionDataManager.getFileData(context, name) == null)
					{
						Log.v(TAG, sb.toString());
						this.getHTMLData(fileName);
					}
					else
					{
						sb.append("preLoading UiView fileUrl is already cached");
						Log.v(TAG, sb.toString());
					}
				}

				showUrls.add(jObj);
			}
		}
	}

	private void requestPromotionViewInfo()
	{
		if(1 == popupStatus)
		{
			Log.v(TAG, "popupStatus : " + popupStatus);
		}
		else
		{
			SessionImpl session = SessionImpl.getInstance();
			PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(), session.getUrl("marblePopUrl"), session.getPlayerID(), new HttpAsyncTaskListener()
			{
				@Override
				public void onReceive(Result result, String message)
				{
					if(true == result.isSuccess())
					{
						try
						{
							JSONObject jObj = new JSONObject(message);
							JSONObject jObj2 = jObj.getJSONObject("webView");

							// Expects a response of the form {"webView":{"webViews":[...]}};
							// showUrls is reset before preLoading refills it.
							webViews = jObj2.getJSONArray("webViews");
							showUrls = new ArrayList<JSONObject>();

							preLoading();
							popupStatus = 2;
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							popupStatus = 0;
						}
					}
					else
					{
						popupStatus = 0;
					}

					// Runs each deferred showWebView retry on this callback's thread; those
					// retries now fail, rather than re-queue, if status is below 2.
					while(queue.peek() != null)
					{
						Log.d(TAG, "queue poll...");
						Runnable task = queue.poll();
						task.run();
					}
				}
			});
			// Marks the request in flight; requests are only made while the status is not 1.
			popupStatus = 1;
		}
	}
	
	public void showWebView(final int location, final UIViewListener listener, final boolean isRequested)
	{
		final SessionImpl session = SessionImpl.getInstance();
		final SessionStatus status = session.getStatus();
		if((true == isRequested) && (status.compare(SessionStatus.INITIALIZED) < 0))
		{
			Log.e(TAG, "Fail to get zalvovanS constants");
			if(listener != null)
			{
				listener.onFailed();
			}
			isCalledPromotion = false;
		}
		else if(true == isRequested && 2 > popupStatus)
		{
			Log.e(TAG, "Fail to get popup Info");
			if(listener != null)
			{
				listener.onFailed();
			}
			isCalledPromotion = false;
		}
		else if(false == isRequested && true == isCalledPromotion)
		{
			Log.e(TAG, "Already API called : showPromotionView");
			if(null != listener)
			{
				listener.onFailed();
			}
		}
		else
		{
			if(location == MAIN)
			{
				String skipCountConfig = SessionImpl.getInstance().getUrl("skipCount");
				int skipCountMax = 3;
				if(false == TextUtils.isEmpty(skipCountConfig))
				{
					try
					{
						skipCountMax = Integer.parseInt(skipCountConfig);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					if(skipCountMax < 0)
					{
						skipCountMax = 3;
					}
				}

				long skipCount = PromotionDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
				// 스킵횟수가 설정된 값(skipCountMax) 이하인 경우에는 POPUP을 띄우지 않음
				if(skipCount <= skipCountMax)
				{
					Log.i(TAG, "skipped Promotion. ("+skipCount+")");

					if(null != listener)
					{
						listener.onFailed();
					}
					isCalledPromotion = false;
					return;
				}
			}

			// Set before any waiting branch, so another fresh call made while this one waits on
			// the session or popup info fails.
			isCalledPromotion = true;
			// Without a session, the retry is queued on the session's own queue and initialisation
			// is started; while initialising, it is only queued.
			if(SessionStatus.NONE == status)
			{
				Log.d(TAG, "session not initialized. waiting...");
				session.getQueue().add(new Runnable()
				{
					@Override
					public void run()
					{
						showWebView(location, listener, true);
					}
				});
				session.initialize();
			}
			else if(SessionStatus.INITIALIZING == status)
			{
				Log.d(TAG, "session initialing.. waiting...");
				session.getQueue().add(new Runnable()
				{
					@Override
					public void run()
					{
						showWebView(location, listener, true);
					}					
				});
			}
			else if(0 == popupStatus)
			{
				Log.d(TAG, "popup not initialized. waiting...");
				queue.add(new Runnable()
				{
					@Override
					public void run()
					{
						showWebView(location, listener, true);
					}
				});
				requestPromotionViewInfo();
			}
			else if(1 == popupStatus)
			{
				Log.d(TAG, "popup initialing.. waiting...");
				queue.add(new Runnable()
				{
					@Override
					public void run()
					{
						showWebView(location, listener, true);
					}
				});
			}
			else
			{
				final Activity activity = ActivityManager.getInstance().getActivity();
				final String playerID = session.getPlayerID();
				final String gameInfoUrl = session.getUrl("gameInfoUrl");

				// The dialog must be built and opened on the UI thread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// currentLocation and showUrlMap are recorded so that
						// sendClosePromotionViewLog can find entries for this location later.
						currentLocation = location;
						showUrlMap.put(location, showUrls);
						promotionDialog
								= new PromotionDialog(activity, location,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
								showUrls,
								gameInfoUrl,
								playerID,
								listener);
						promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								Log.v(TAG, "webViewDialog onDismiss");
								isCalledPromotion = false;
							}
						});

						// Cookies are applied before open so the web views load with them.
						Map<String, String> cookies = session.getCookieForPromotionView();
						CookieHelper.setZalvovanCookies(activity, cookies);
						cookies = session.getCommonCookies();
						CookieHelper.setZalvovanCookies(activity, cookies);

						String msg = promotionDialog.open();
						// When the dialog reports nothing to show, no dismiss will clear the flag,
						// so it is cleared here.
						if(msg.equals("There is no data to show WebView"))
						{
							isCalledPromotion = false;
						}
					}
				});
			}
		}
	}
	
	public void setIsCalledPromotion(boolean isCalled)
	{
		isCalledPromotion = isCalled;
	}
	
	public String getActionScript(String url)
	{
		String script = null;

		if(url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok"))
		{
			String token = "action=";
			int idx = url.indexOf(token);
			if(idx > -1)
			{
				script = url.substring(idx+token.length());
				Log.v(TAG, "reload url : " + script);
			}
		}

		return script;
	}

	public String getUserIDUrl(String userIDToken)
	{
		String returnUrl = null;
		Log.i(TAG, "USERID WINDOW");
		if(userIDToken.contains("http://[userIdLink]"))
		{
			String playerId = SessionImpl.getInstance().getPlayerID();
			String url = userIDToken.substring( "http://[userIdLink]".length() );
			if ( url.contains("?") )
			{
				returnUrl = url + "&userId=" + playerId;
			}
			else
			{
				returnUrl = url + "?userId=" + playerId;
			}
		}

		return returnUrl;
	}

	public String getCurrentWindowUrl(String selfLinkToken)
	{
		String returnUrl = null;

		if(selfLinkToken.contains("http://[selfLink]"))
		{
			returnUrl = selfLinkToken.substring( "http://[selfLink]".length() );
		}

		return returnUrl;
	}

	public void sendClosePromotionViewLog(int seq)
	{
		long hId = -1;
		long sId = -1;
		int csId = -1;
		JSONObject webViewData = getWebViewData(seq);
		if(webViewData != null)
		{
			int webViewSeq = webViewData.optInt("seq", 0);
			JSONObject segmentInfo = webViewData.optJSONObject("segmentInfo");
			if(segmentInfo != null)
			{
				csId = segmentInfo.optInt("csId", -1);
				hId = segmentInfo.optLong("hId", -1);
				sId = segmentInfo.optLong("sId", -1);
			}
			ZalvovanLog.closePopupView(currentLocation, webViewSeq, csId, hId, sId);
		}
	}

	private JSONObject getWebViewData(int seq)
	{
		JSONObject ret = null;
		if(showUrlMap.containsKey(currentLocation))
		{
			try
			{
				for(JSONObject temp : showUrlMap.get(currentLocation))
				{
					if(seq == temp.getInt("seq"))
					{
						ret = temp;
						break;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}
}
