/*
 * Issues the /me Graph API request with the same timeout and lack of parameters as MyProfileFetch;
 * what happens to the reply depends only on the callback handed in.
 */
package com.zalvovan.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class SignInMeFetch
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  SignInMeFetch(FacebookImpl facebookImpl, Session session, Request.Callback callback)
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
