/*
 * Starts an asynchronous Graph GET of /me/apprequests for the given session and delivers the
 * response to the supplied callback.
 */
package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class InvitersAppRequestsFetch implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  InvitersAppRequestsFetch(FacebookImpl facebookImpl, Session session, Request.Callback callback)
  {
    this.facebookImpl = facebookImpl;
    this.session = session;
    this.callback = callback;
  }

  public void run()
  {
    RequestBatch batch = new RequestBatch();
    // The configured timeout is in seconds and the batch takes milliseconds, hence the factor of
    // 1000.
    batch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);

    batch.add(new Request(this.session, "/me/apprequests", null, HttpMethod.GET, this.callback));

    batch.executeAsync();
  }
}
