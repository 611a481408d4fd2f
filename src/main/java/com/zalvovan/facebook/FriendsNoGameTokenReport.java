/*
 * Runnable that tells the friend-request listener no game token exists, using code 196609, the
 * same code as the no-session report, with a message naming the sign-in call to make first.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

class FriendsNoGameTokenReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener requestFriendsListener;

  FriendsNoGameTokenReport(FacebookImpl facebookImpl, RequestFriendsListener requestFriendsListener)
  {
    this.facebookImpl = facebookImpl;
    this.requestFriendsListener = requestFriendsListener;
  }

  public void run()
  {
    Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
    this.facebookImpl.responseRequestFriends(this.requestFriendsListener, result, null);
  }
}
