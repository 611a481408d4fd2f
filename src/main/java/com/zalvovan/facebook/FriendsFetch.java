package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

/**
 * Requests the session user's friends as a one-request batch. The response goes to the given
 * callback.
 */
class FriendsFetch
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  FriendsFetch(FacebookImpl paramFacebookImpl, Session paramSession, Request.Callback paramCallback)
  {
    this.facebookImpl = paramFacebookImpl;
    this.session = paramSession;
    this.callback = paramCallback;
  }

  public void run()
  {
    Bundle localBundle = new Bundle();
    // Asks for up to 5000 friends in one page. The callback requests no further pages.
    localBundle.putString("limit", "5000");
    final RequestBatch localRequestBatch = new RequestBatch();
    // Seconds from Configuration become milliseconds, so 20 gives 20000.
    localRequestBatch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    localRequestBatch.add(new Request(this.session, "/me/friends", localBundle, HttpMethod.GET, this.callback));
    localRequestBatch.executeAsync();
  }
}
