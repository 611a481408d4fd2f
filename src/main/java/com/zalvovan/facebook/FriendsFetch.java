/*
 * Issues the /me/friends Graph API request for the given session asynchronously, with the response
 * going to the supplied callback.
 */
package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.zalvovan.Configuration;

class FriendsFetch
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final Session session;
  final Request.Callback callback;

  FriendsFetch(FacebookImpl facebookImpl, Session session, Request.Callback callback)
  {
    this.facebookImpl = facebookImpl;
    this.session = session;
    this.callback = callback;
  }

  public void run()
  {
    Bundle parameters = new Bundle();
    // Asks for up to 5000 friends in one page, since only this single response is handled.
    parameters.putString("limit", "5000");
    final RequestBatch batch = new RequestBatch();
    // The configured timeout is in seconds and RequestBatch takes milliseconds, so a setting of 30
    // becomes 30000.
    batch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    batch.add(new Request(this.session, "/me/friends", parameters, HttpMethod.GET, this.callback));
    batch.executeAsync();
  }
}
