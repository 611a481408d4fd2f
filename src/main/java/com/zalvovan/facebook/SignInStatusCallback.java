/*
 * Reacts to Facebook session state changes during channel sign-in. Errors are mapped to a Result
 * and sent to connectToChannelListener with an empty list, an opened session moves on to
 * facebookImpl.requestIDsForBusiness, and any other state is only logged, leaving the callback
 * registered for the next change.
 */
package com.zalvovan.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ConnectToChannelListener;

import java.util.ArrayList;

class SignInStatusCallback
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  final ConnectToChannelListener connectToChannelListener;

  SignInStatusCallback(FacebookImpl facebookImpl, ConnectToChannelListener connectToChannelListener)
  {
    this.facebookImpl = facebookImpl;
    this.connectToChannelListener = connectToChannelListener;
  }

  public void call(Session session, SessionState state, Exception exception)
  {
    Log.v(FacebookImpl.TAG, "session : " + session);
    Log.v(FacebookImpl.TAG, "state : " + state);
    Log.v(FacebookImpl.TAG, "exception : " + exception);
    // A direct cancellation becomes code 131073, other service errors keep their Facebook error
    // code under FACEBOOK_DOMAIN, and any other exception is reported as a network error with code
    // 65539.
    if (exception != null)
    {
      if ((exception instanceof FacebookOperationCanceledException))
      {
        Result result = new Result(131073, "Try facebook login. but user canceled");
        this.connectToChannelListener.onConnect(result, new ArrayList());
      }
      else if ((exception instanceof FacebookServiceException))
      {
        int errorCode = ((FacebookServiceException)exception).getRequestError().getErrorCode();
        // error code 4201 is reported as a user cancellation
        if (4201 == errorCode)
        {
          Result result = new Result(131073, "Try facebook login. but user canceled");
          this.connectToChannelListener.onConnect(result, new ArrayList());
        }
        else
        {
          Result result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
          this.connectToChannelListener.onConnect(result, new ArrayList());
        }
      }
      else
      {
        Result result = new Result(65539, "Facebook network Error");
        this.connectToChannelListener.onConnect(result, new ArrayList());
      }
      // The callback removes itself after the first error or open, so later transitions of the
      // same session are not reported to the listener again.
      session.removeCallback(this);
    }
    else if ((session != null) && (session.isOpened()))
    {
      this.facebookImpl.requestIDsForBusiness(session, this.connectToChannelListener);
      session.removeCallback(this);
    }
    else
    {
      Log.v(FacebookImpl.TAG, "facebookChannelLogin facebook state : " + state);
    }
  }
}
