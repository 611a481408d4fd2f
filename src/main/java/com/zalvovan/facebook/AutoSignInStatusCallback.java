package com.zalvovan.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session.ChannelSignInListener;

/**
 * Status callback for automatic Facebook sign-in; it unregisters itself once it has reported a
 * final outcome.
 */
class AutoSignInStatusCallback
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  final ChannelSignInListener channelSignInListener;

  AutoSignInStatusCallback(FacebookImpl paramFacebookImpl, ChannelSignInListener paramChannelSignInListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.channelSignInListener = paramChannelSignInListener;
  }

  public void call(Session paramSession, SessionState paramSessionState, Exception paramException)
  {
    Log.v(FacebookImpl.TAG, "facebook autoSignIn call. state : " + paramSessionState + ", exception : " + paramException);

    if (paramException != null) {
      Object localObject;
      int i;
      if ((paramException instanceof FacebookOperationCanceledException))
      {
        localObject = new Result(131073, "Try facebook login. but user canceled");
      }
      else if ((paramException instanceof FacebookServiceException))
      {
        i = ((FacebookServiceException)paramException).getRequestError().getErrorCode();

        // Here code 4201 is reported exactly like a user cancel.
        if (4201 == i)
        {
          localObject = new Result(131073, "Try facebook login. but user canceled");
        }
        else
        {
          localObject = new Result("FACEBOOK_DOMAIN", i, "Facebook service error:" + i);
        }
      }
      else
      {
        localObject = new Result(65539, "Facebook network Error");
      }

      this.channelSignInListener.onChannelSignIn((Result)localObject, this.facebookImpl.getName());
      // Removing the callback after reporting keeps later state changes from calling the listener
      // again.
      paramSession.removeCallback(this);
    } else if ((paramSession != null) && (paramSession.isOpened())) {
      this.facebookImpl.facebookAutoSignInCheckAccessToken(paramSession, this.channelSignInListener);
      paramSession.removeCallback(this);
    } else {
      // States that are neither opened nor failed are only logged; the callback stays registered
      // for the next change.
      Log.v(FacebookImpl.TAG, "facebookAutoSignIn facebook state : " + paramSessionState);
    }
  }
}
