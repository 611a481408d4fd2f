/*
 * Drives the ZalvovanS bridge's openFileChooser in the customer support inquiry page and in the
 * cafe page. The pick helper answers the document picker the bridge starts, and the Gallery
 * provider serves the chosen file. Each openFileChooser call must be followed by exactly one pick,
 * since pick takes the next activity started for result. The callback name, given as the last
 * argument, comes back as a javascript: URL carrying a status and a body. The StubServer records
 * each upload's form fields, in order, in server.uiview.uploads.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGUIViewUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static com.zalvovan.uiview.UIViewScreens.state;
import static com.zalvovan.uiview.UIViewScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pages' image upload bridge, ZalvovanS.openFileChooser, in customer support and the cafe. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    /**
     * One PNG of at most 1048576 bytes (1024 × 1024); the 68-byte gallery image passes.
     */
    private static final String DETAIL = "{\"extensions\":[\"png\"],\"maxSize\":1048576,\"maxCount\":1}";

    @Test
    public void aPickedImageIsPostedAndThePageCalledBack() throws Exception {
        StubServer server = TestHost.signIn();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Robolectric's MimeTypeMap starts empty; without this mapping the png extension has no
        // MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        NMGUIViewUnity.nmg_uiview_show(CustomerSupport.INQUIRY, 80);
        assertEquals(0, state(80));
        WebView page = webView(ShadowDialog.getLatestDialog(), "nm_customersupport_view_webview");
        FileUploader bridge = (FileUploader) shadowOf(page).getJavascriptInterface("ZalvovanS");

        bridge.openFileChooser(StubServer.BASE + "/imageUploadServer", "{\"boardId\":\"7\"}", DETAIL, "uploaded");
        // A cancelled pick is a result of OK with no data Intent, which the bridge reports to the
        // callback as USER_CANCELED.
        pick(null);
        TestHost.await(() -> "javascript:uploaded('131073', 'USER_CANCELED')".equals(shadowOf(page).getLastLoadedUrl()));

        bridge.openFileChooser(StubServer.BASE + "/imageUploadServer", "{\"boardId\":\"7\"}", DETAIL, "uploaded");
        pick(Uri.parse("content://gallery/shot.png"));
        TestHost.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:uploaded('200', '{"));
        // Upload 0 is this one, since the cancelled pick sent nothing; the boardId from the JSON
        // params arrives as a form field.
        Map<String, String> upload = server.uiview.uploads.get(0);
        assertEquals("7", upload.get("boardId"));
        // The file name is the URI's last path segment, as Gallery.query reports it.
        assertEquals("shot.png", upload.get("fileName"));
        assertEquals("image/png", upload.get("contentType"));
        // Gallery reports SIZE 68 and openFile serves 68 bytes, so either source gives this value.
        assertEquals("68", upload.get("size"));

        NMGUIViewUnity.nmg_uiview_show(Cafe.CAFE, 81);
        assertEquals(0, state(81));
        WebView cafe = webView(ShadowDialog.getLatestDialog(), "nm_cafe_view_webview");
        ((FileUploader) shadowOf(cafe).getJavascriptInterface("ZalvovanS"))
                .openFileChooser(StubServer.BASE + "/imageUploadServer", "{\"cafeId\":\"3\"}", DETAIL, "attached");
        pick(Uri.parse("content://gallery/shot.png"));
        TestHost.await(() -> shadowOf(cafe).getLastLoadedUrl().startsWith("javascript:attached('200', '{"));
        // Upload 1 is the cafe's, carrying its own cafeId from its params.
        assertEquals("3", server.uiview.uploads.get(1).get("cafeId"));
    }

    /** The image picker the bridge started answers with this image, or is cancelled. */
    private static void pick(Uri image) throws Exception {
        Activity activity = TestHost.activity.get();
        // Pops the picker the bridge started; this fails if nothing was started for result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null == image ? null : new Intent().setData(image));
        TestHost.await(() -> true);
    }

    /** The device's gallery: one 68-byte PNG. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row, whatever the projection, selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), 68, "image/png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open rewrites the cache file with 68 zero bytes, so the descriptor reads the
            // same content every time.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[68]);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a write failure is rethrown as
                // one.
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * insert, delete and update are required by ContentProvider and change nothing here.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
