/*
 * Fetches exit-view data and images over HTTP. requestExitViewInfo builds a GET URL whose query
 * carries the game code, app version, market and user id, and hands the response to the caller's
 * listener. getBitmap first looks in the app's private files directory for a file named after the
 * last segment of the image URL. When no such file exists it returns null and calls requestBitmap,
 * which downloads the image, saves it under that same name for later calls and reports the outcome
 * through GetBitmapListener.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ExitNetwork {

	
	private static final String TAG = ExitNetwork.class.getName();

	/**
	 * Callback for getBitmap; the download path has no return value, so its bitmap arrives here.
	 */
	public interface GetBitmapListener {

		/**
		 * bitmap 이미지
		 * @param errorCode 0 if the bitmap was downloaded, otherwise -1.
		 * @param bitmap The bitmap of image, or null.
		 */
		public void onGet(int errorCode, Bitmap bitmap);
	}

	/**
	 * The query string is appended straight to exitViewUrl, so the URL passed in must not already
	 * contain a query part.
	 */
	public static void requestExitViewInfo(Context context, final String exitViewUrl, String userId,
			HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request popupInfo");
		StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(exitViewUrl).append("?gameCode=").append(Configuration.getGameCode())
                .append("&version=").append(Utils.getAppVersion(context))
                .append("&market=").append(Configuration.getMarket())
                .append("&userId=").append(userId)
                .append("&platform=NMP");

        // The map stays empty because every parameter already travels in the URL.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        HttpAsyncTask requestTask = new HttpAsyncTask(urlBuffer.toString(), "GET");
        requestTask.execute(paramsMap, listener);
    }

    public static Bitmap getBitmap(Context context, final String url, GetBitmapListener listener) {
        String filename = url.substring(url.lastIndexOf('/') + 1);

        File imgFile = new File(context.getFilesDir(), filename);
        if (imgFile != null && imgFile.exists()) {
            Bitmap bitmap =
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
            listener.onGet(-1, null);
            return bitmap;
        } else {
            requestBitmap(context, url, listener);
            return null;
        }
    }

    private static void requestBitmap(final Context context, final String url, final GetBitmapListener listener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                // The file name is derived exactly as in getBitmap, so the saved image is found
                // there on the next call.
                if(true == result.isSuccess()){
                    int index = url.lastIndexOf('/');

                    String filename = url.substring(index+1);

                    saveBitmapToFile(context, filename, bitmap);

                    listener.onGet(0, bitmap);
                }else{
                    // Access to URL failed
                    listener.onGet(-1, null);
                }
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 whatever the file name's extension, replacing any
     * existing file. Exceptions are printed and swallowed, so a failed save only means the image
     * is fetched again later.
     */
    static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        try{
            File f = new File(context.getFilesDir(), fileName);

            OutputStream os = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
