/*
 * Issues the /me Graph API request for the given session asynchronously under the configured
 * timeout, converted from seconds to milliseconds; no parameters are sent, so the returned fields
 * are the API defaults.
 */
package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class MyProfileFetch
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  MyProfileFetch(FacebookImpl facebookImpl, Session session, Request.Callback callback)
  {
    this.facebookImpl = facebookImpl;
    this.session = session;
    this.callback = callback;
  }

  public void run()
  {
    final RequestBatch batch = new RequestBatch();
    batch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    batch.add(new Request(this.session, "/me", null, HttpMethod.GET, this.callback));
    batch.executeAsync();
  }
}
