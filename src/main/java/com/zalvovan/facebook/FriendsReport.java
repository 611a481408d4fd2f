package com.zalvovan.facebook;

import com.zalvovan.Facebook.RequestFriendsListener;
import com.zalvovan.Result;

import java.util.List;

/**
 * Holds a Result and a profile list captured at construction and passes both unchanged to the
 * friends listener when run.
 */
class FriendsReport
  implements Runnable
{
  final FacebookImpl facebookImpl;
  final RequestFriendsListener listener;
  final Result result;
  final List facebookProfileList;

  FriendsReport(FacebookImpl paramFacebookImpl, RequestFriendsListener paramRequestFriendsListener, Result paramResult, List paramList)
  {
    this.facebookImpl = paramFacebookImpl;
    this.listener = paramRequestFriendsListener;
    this.result = paramResult;
    this.facebookProfileList = paramList;
  }

  public void run()
  {
    this.listener.onReceived(this.result, this.facebookProfileList);
  }
}
