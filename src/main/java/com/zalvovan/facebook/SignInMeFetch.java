package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

/**
 * Issues a Graph API GET of "/me" for the given session as a one-request batch. The callback gets
 * the response.
 */
class SignInMeFetch
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  SignInMeFetch(FacebookImpl paramFacebookImpl, Session paramSession, Request.Callback paramCallback)
  {
    this.facebookImpl = paramFacebookImpl;
    this.session = paramSession;
    this.callback = paramCallback;
  }

  public void run()
  {
    final RequestBatch localRequestBatch = new RequestBatch();
    // Configuration gives seconds and the batch timeout is in milliseconds, so 30 becomes 30000.
    localRequestBatch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    localRequestBatch.add(new Request(this.session, "/me", null, HttpMethod.GET, this.callback));
    localRequestBatch.executeAsync();
  }
}
