/*
 * Runnable that hands a stored Result and profile list to the listener's onReceived unchanged; it
 * adds no code or logging of its own, so whatever it is built with is exactly what the listener
 * sees.
 */
package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

import java.util.List;

class FriendsReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener listener;
  final Result result;
  final List facebookProfileList;

  FriendsReport(FacebookImpl facebookImpl, RequestFriendsListener listener, Result result, List facebookProfileList)
  {
    this.facebookImpl = facebookImpl;
    this.listener = listener;
    this.result = result;
    this.facebookProfileList = facebookProfileList;
  }

  public void run()
  {
    this.listener.onReceived(this.result, this.facebookProfileList);
  }
}
