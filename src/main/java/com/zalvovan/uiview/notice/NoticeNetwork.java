package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

public class NoticeNetwork {
	private static final String TAG = NoticeNetwork.class.getName(); 
    public static final String GET_NOTICE_COUNT = "/getNoticeCount";
    
	public static void getNoticeCount(String url, String gameCode, String marketType, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Map<String, String> params;
        HttpAsyncTask noticeTask;
        StringBuffer sb;

        Log.d(TAG, "Request noticeCount");

        sb = new StringBuffer();
        sb.append(url).append("/mobileNotice/").append(gameCode).append(GET_NOTICE_COUNT);
        noticeTask = new HttpAsyncTask(sb.toString(), "POST");
        params = new HashMap<String, String>();
        params.put("marketType", marketType);
        noticeTask.execute(params, listener);
    }
	
}
