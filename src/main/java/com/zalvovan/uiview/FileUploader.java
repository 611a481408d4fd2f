/*
 * Lets a page in a WebView pick an image and upload it as a multipart POST, then reports the
 * result to a page function. JavaScript calls openFileChooser, which stores the target URL, form
 * fields, allowed extensions, size limit and callback name in fields, then starts a picker with
 * the given request code. executeUpload takes a chosen Uri, reads its name, size and MIME type,
 * checks them against those limits and uploads on a worker thread. callJSCallback and the
 * rejection paths of checkRestrictions clear the shared state through resetMetaData, so each
 * upload expects a fresh openFileChooser call.
 */
package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private static final String TAG = "JavascriptInterface";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private Activity activity;
    WebView webView;

    /**
     * Request code passed to startActivityForResult along with the picker intent.
     */
    private int code;
    /**
     * Every part starts with two hyphens plus this value, and the body ends with two hyphens, this
     * value and two more hyphens.
     */
    private String boundary = "---BoundarygeZyfYwdYGqLKZ--";


    private String url;
    private Map<String, Object> parameters;
    private List<Object> extensions;

    /**
     * Compared with size in checkRestrictions; it is 0 when the detail JSON lacks it, which
     * rejects every file, and -1 after a reset.
     */
    private int maxSize;
    private int maxCount;
    String callback;

    /**
     * Filled by setMetaData from the content provider's row for the chosen Uri.
     */
    private String displayName;
    private int size;
    private String mimeType;

    public FileUploader(Activity activity, WebView webView, int code) {
        this.activity = activity;
        this.webView = webView;
        this.code = code;
    }

    /**
     * Called from page script. The param JSON object's entries become form fields, and detail must
     * hold an extensions array. optInt yields 0 for a missing maxSize or maxCount. Malformed JSON
     * or a missing extensions array is printed and returns before the callback is stored, so no
     * picker opens.
     */
    @JavascriptInterface
    public void openFileChooser(String url, String param, String detail, String callback) {
        Log.v(TAG, "openFileChooser For For Android 4.4+");
        this.url = url;
        try {
            this.parameters = Utils.toMap(new JSONObject(param));
            JSONObject detailJson = new JSONObject(detail);

            this.extensions = Utils.toList(detailJson.getJSONArray("extensions"));
            this.maxSize = detailJson.optInt("maxSize");
            this.maxCount = detailJson.optInt("maxCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        this.callback = callback;
        openSelectImage();
    }

    public void openSelectImage() {
        if (activity == null) {
            Log.e(TAG, "activity is null");
        }
        else {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            // ACTION_OPEN_DOCUMENT exists only from KitKat on, so older releases fall back to
            // ACTION_GET_CONTENT.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            activity.startActivityForResult(intent, code);
        }
    }

    /**
     * Metadata must be read first, because checkRestrictions depends on mimeType and size. A
     * rejected file never reaches the network. An accepted one is uploaded on the shared pool when
     * ThreadPoolManager has one, otherwise on a new thread.
     */
    public void executeUpload(final Uri uri) {
        setMetaData(uri);
        if (checkRestrictions()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    uploadImage(uri);
                }
            };
            ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
            if (executor == null) {
                new Thread(task).start();
            }
            else {
                executor.execute(task);
            }
        }
    }

    /**
     * Writes the form fields, the file part header, the file bytes and the closing delimiter in
     * one POST, then hands the status and body text to callJSCallback. If an exception hits before
     * the server answers, responseCode stays -1 and the page receives '-1'. Statuses under 200
     * produce no callback.
     */
    public void uploadImage(Uri uri) {
        DataOutputStream os = null;
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;

        int responseCode = -1;
        StringBuilder result = new StringBuilder();

        try {
            URL conUrl = new URL(this.url);
            conn = (HttpURLConnection) conUrl.openConnection();
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // Enable POST method
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary announced here must match the one written between parts, or the server
            // cannot split the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

            os = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            // Form fields precede the file part; for example, parameters {id: 7} become
            // --boundary, CRLF, Content-Disposition: form-data; name="id", two CRLFs, 7, CRLF.
            String params = getParamString();
            os.writeBytes(params);

            // The descriptor must stay open until the file bytes are copied; the finally block
            // closes it.
            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            os.writeBytes(getFileString(uri));

            fis = new FileInputStream(fd);
            int bufferSize;
            int bytesRead;
            bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            bytesRead = fis.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                os.write(buffer, 0, bytesRead);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            // This CRLF ends the file data before the closing delimiter.
            os.writeBytes(CRLF);
            fis.close();

            os.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
            os.flush();
            os.close();

            // getResponseCode sends the buffered request and blocks until the status line arrives.
            responseCode = conn.getResponseCode();
            if (responseCode >= 200) {
                // For 4xx and 5xx the body comes from the error stream, which can be null, hence
                // the check. Lines are joined without their line breaks.
                InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in != null) {
                    br = new BufferedReader(new InputStreamReader(in));

                    String str = null;
                    while((str = br.readLine()) != null)
                        result.append(str);
                    br.close();
                }
                conn.getResponseMessage();
                callJSCallback(String.valueOf(responseCode), result.toString());
            }
        }
        catch (MalformedURLException e) { e.printStackTrace(); callJSCallback(String.valueOf(responseCode), result.toString()); }
        catch (IOException e) { e.printStackTrace(); callJSCallback(String.valueOf(responseCode), result.toString()); }
        finally {
            closeQuietly(os);
            closeQuietly(fis);
            closeQuietly(br);
            if (pfd != null) {
                try { pfd.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Lets the finally block attempt every close even if one fails; failures are only printed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try { c.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Needs parameters set by openFileChooser. Entries follow the map's iteration order, and each
     * value is written through its string form.
     */
    private String getParamString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            builder.append(TWO_HYPHENS).append(boundary).append(CRLF);
            builder.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(CRLF).append(CRLF);
            builder.append(entry.getValue()).append(CRLF);
        }
        return builder.toString();
    }

    /**
     * The field name is always files. The blank line ends the headers, so the raw bytes written
     * next form the part body.
     */
    private String getFileString(Uri uri) {
        StringBuilder builder = new StringBuilder();

        builder.append(TWO_HYPHENS).append(boundary).append(CRLF);

        builder.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + displayName + "\"" + CRLF);
        builder.append("Content-Type:" + mimeType + CRLF);
        builder.append(CRLF);

        return builder.toString();
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. For example, it's 50% becomes it\'s 50\x25; the percent sign is escaped
        // so the javascript: URL does not read it as a URL escape. A null value is concatenated as
        // null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("%", "\\x25");
    }

    /**
     * Posts to the WebView's thread, since WebView methods must run on the UI thread and
     * uploadImage runs on a worker. The state is reset only after the script is loaded.
     */
    public void callJSCallback(final String status, final String data) {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + callback + "("  + "'" + escapeForJs(status) + "'" + ", " + "'" + escapeForJs(data) + "'" + ")");
                resetMetaData();
            }
        });
    }

    /**
     * The six-argument query overload takes a CancellationSignal and is newer than some levels
     * this code branches for; the annotation silences that lint check. If the cursor has no row,
     * the fields keep their previous values.
     */
    @SuppressLint("NewApi")
    private void setMetaData(Uri uri) {
        Cursor cursor = null;
        final String[] projection = new String[] {MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                Log.v(TAG, displayName + ":" + mimeType + ":" + size);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean checkRestrictions() {
        // For example, image/png maps to png, which matches an allowed PNG ignoring case. With
        // maxSize 500000 and size 120000 the method returns true. A size of 0, or a maxSize of 0
        // or less, takes the over-limit alert instead.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        for (Object ex : extensions) {
            if (String.valueOf(ex).equalsIgnoreCase(extension)) {
                if (maxSize > 0 && size > 0 && maxSize >= size) {
                    return true;
                }
                else {
                    StringBuilder script = new StringBuilder();
                    script.append("javascript:");
                    script.append("alert('" + "첨부 가능한 용량을 초과하였습니다." + "')");
                    webView.loadUrl(script.toString());
                    resetMetaData();
                    return false;
                }
            }
        }
        // Reached when no allowed extension matches, including when the MIME type maps to no
        // extension.
        StringBuilder script = new StringBuilder();
        script.append("javascript:");
        script.append("alert('" + "지원하지 않은 파일 형식입니다." + "')");
        webView.loadUrl(script.toString());
        resetMetaData();
        return false;
    }

    /**
     * Returns every field set by openFileChooser and setMetaData to its empty value. Limits go to
     * -1 and size goes to 0, so stale limits cannot pass checkRestrictions.
     */
    final void resetMetaData() {
        this.url = null;
        this.parameters = null;
        this.extensions = null;
        this.maxSize = -1;
        this.maxCount = -1;
        this.callback = null;
        this.displayName = null;
        this.size = 0;
        this.mimeType = null;
    }
}
