package com.zalvovan.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ConnectToChannelListener;

import java.util.ArrayList;

/**
 * Status callback for a channel login. It reports errors and successful opens to the connect
 * listener, then unregisters itself so each outcome fires only once.
 */
class SignInStatusCallback
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  final ConnectToChannelListener connectToChannelListener;

  SignInStatusCallback(FacebookImpl paramFacebookImpl, ConnectToChannelListener paramConnectToChannelListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.connectToChannelListener = paramConnectToChannelListener;
  }

  /**
   * An exception takes priority over the state. Every error branch gives the listener a failure
   * Result with an empty list, never null.
   */
  public void call(Session paramSession, SessionState paramSessionState, Exception paramException)
  {
    Log.v(FacebookImpl.TAG, "session : " + paramSession);
    Log.v(FacebookImpl.TAG, "state : " + paramSessionState);
    Log.v(FacebookImpl.TAG, "exception : " + paramException);
    if (paramException != null)
    {
      if ((paramException instanceof FacebookOperationCanceledException))
      {
        Result localResult = new Result(131073, "Try facebook login. but user canceled");
        this.connectToChannelListener.onConnect(localResult, new ArrayList());
      }
      else if ((paramException instanceof FacebookServiceException))
      {
        int errorCode = ((FacebookServiceException)paramException).getRequestError().getErrorCode();
        // error code 4201 is reported as a user cancellation
        if (4201 == errorCode)
        {
          Result localResult = new Result(131073, "Try facebook login. but user canceled");
          this.connectToChannelListener.onConnect(localResult, new ArrayList());
        }
        else
        {
          Result localResult = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
          this.connectToChannelListener.onConnect(localResult, new ArrayList());
        }
      }
      else
      {
        Result localResult = new Result(65539, "Facebook network Error");
        this.connectToChannelListener.onConnect(localResult, new ArrayList());
      }
      // Detach after reporting so later state changes of this session do not call the listener
      // again.
      paramSession.removeCallback(this);
    }
    else if ((paramSession != null) && (paramSession.isOpened()))
    {
      // An opened session continues with requestIDsForBusiness, which receives the same listener.
      this.facebookImpl.requestIDsForBusiness(paramSession, this.connectToChannelListener);
      paramSession.removeCallback(this);
    }
    else
    {
      // States that are neither an error nor opened only log and keep the callback registered.
      Log.v(FacebookImpl.TAG, "facebookChannelLogin facebook state : " + paramSessionState);
    }
  }
}
