/*
 * Keeps JSONObject entries in a file-backed first-in-first-out queue from the Tape library. Every
 * public method first calls init, which opens the queue lazily; if no application context exists
 * or opening fails, the queue stays null and callers get a logged error, size 0 or a null entry.
 * JSONConverter writes each object as UTF-8 JSON text and parses it back on read.
 */
package com.zalvovan.log;

import android.content.Context;

import com.squareup.tape.FileObjectQueue;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide instance from getInstance, backed by the file "Zalvovan_Fail_Log" in the app's
 * files directory.
 */
public class QueueFile {
	final String TAG = QueueFile.class.getSimpleName();
	/**
	 * Null until init succeeds; init tries again on every call while it is null, so a context that
	 * becomes available later still opens the queue.
	 */
	FileObjectQueue<JSONObject> fileObjectQueue;

	QueueFile() {
	}

	private void init() {
		if (fileObjectQueue == null) {
			Context context = ActivityManager.getInstance()
					.getApplicationContext();
			if (context == null) {
				Log.e(TAG, "context is null");
				return;
			}

			try {
				// The converter keeps this instance only to log under its TAG.
				JSONConverter jsonConverter = new JSONConverter(this);
				File file = new File(context.getFilesDir(),
						"Zalvovan_Fail_Log");
				fileObjectQueue = new FileObjectQueue<JSONObject>(file, jsonConverter);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public void add(JSONObject jsonObject) {
		init();

		if (jsonObject == null) {
			Log.e(TAG, "jsonObject is null");
			return;
		}

		if (fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
			return;
		}

		fileObjectQueue.add(jsonObject);
	}

	public int size() {
		int size = 0;

		init();

		if (fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
		} else {
			size = fileObjectQueue.size();
		}

		return size;
	}

	// Returns the head entry and removes it from the queue
	public JSONObject peek() {
		JSONObject jObject = null;

		init();

		if (fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
		} else {
			int size = fileObjectQueue.size();
			Log.v(TAG, "fileObjectQueue.size() " + size);

			// Checking the size first lets an empty queue return null without calling remove.
			if (size != 0) {
				jObject = fileObjectQueue.peek();
				// Removal follows at once, so the returned entry is gone from the file whatever
				// the caller does with it. If the head bytes fail to parse, from yields null, null
				// is returned, and that entry is still removed.
				fileObjectQueue.remove();
			}
		}
		return jObject;
	}

	public class JSONConverter implements FileObjectQueue.Converter<JSONObject> {
		final QueueFile queueFile;

		public JSONConverter(QueueFile queueFile) {
			this.queueFile = queueFile;

		}

		@Override
		public JSONObject from(byte[] bytes) {
			if (bytes == null) {
				Log.e(queueFile.TAG, "bytes is null");
				return null;
			}

			JSONObject object = null;
			try {
				// new String uses the default charset, which is UTF-8 on Android, matching
				// toStream; malformed text is printed and gives null.
				object = new JSONObject(new String(bytes));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		public void toStream(JSONObject jsonObject, OutputStream outputStream) {
			if (jsonObject == null) {
				Log.e(queueFile.TAG, "jsonObject is null");
				return;
			}

			if (outputStream == null) {
				Log.e(queueFile.TAG, "outputStream is null");
				return;
			}

			try {
				outputStream.write(jsonObject.toString().getBytes("UTF-8"));
				outputStream.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The holder class loads only on the first getInstance call, and class initialization runs
	 * once, so every caller shares one instance.
	 */
	private static class QueueFileHolder {
		private static final QueueFile instance = new QueueFile();
	}

	public static QueueFile getInstance() {
		return QueueFileHolder.instance;
	}
}
