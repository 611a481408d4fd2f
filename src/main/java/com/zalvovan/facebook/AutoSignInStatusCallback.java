/*
 * Session status listener used during automatic Facebook sign-in. A failed transition becomes a
 * Result for the channel sign-in listener. Once the session is open, it hands off to the access
 * token check on the FacebookImpl. In both of those cases it unregisters itself, so the listener
 * is told at most once per registration. Intermediate states leave it registered to wait for the
 * next change.
 */
package com.zalvovan.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ChannelSignInListener;

class AutoSignInStatusCallback
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  final ChannelSignInListener channelSignInListener;

  AutoSignInStatusCallback(FacebookImpl facebookImpl, ChannelSignInListener channelSignInListener)
  {
    this.facebookImpl = facebookImpl;
    this.channelSignInListener = channelSignInListener;
  }

  public void call(Session session, SessionState state, Exception exception)
  {
    Log.v(FacebookImpl.TAG, "facebook autoSignIn call. state : " + state + ", exception : " + exception);

    if (exception != null) {
      Result result;
      int errorCode;
      // A user cancel and Graph error code 4201 produce the same cancelled result. Other service
      // errors keep their Graph code in a FACEBOOK_DOMAIN result, and any other exception is
      // reported as a network error.
      if ((exception instanceof FacebookOperationCanceledException))
      {
        result = new Result(131073, "Try facebook login. but user canceled");
      }
      else if ((exception instanceof FacebookServiceException))
      {
        errorCode = ((FacebookServiceException)exception).getRequestError().getErrorCode();

        if (4201 == errorCode)
        {
          result = new Result(131073, "Try facebook login. but user canceled");
        }
        else
        {
          result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
        }
      }
      else
      {
        result = new Result(65539, "Facebook network Error");
      }

      this.channelSignInListener.onChannelSignIn(result, this.facebookImpl.getName());
      session.removeCallback(this);
    } else if ((session != null) && (session.isOpened())) {
      this.facebookImpl.facebookAutoSignInCheckAccessToken(session, this.channelSignInListener);
      session.removeCallback(this);
    } else {
      Log.v(FacebookImpl.TAG, "facebookAutoSignIn facebook state : " + state);
    }
  }
}
