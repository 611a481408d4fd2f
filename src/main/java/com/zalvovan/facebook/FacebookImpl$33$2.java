package com.zalvovan.facebook;

import com.zalvovan.Result;

class FacebookImpl$33$2 implements Runnable
{
  final FacebookImpl$33 callback;

  FacebookImpl$33$2(FacebookImpl$33 param33)
  {
    this.callback = param33;
  }

  public void run()
  {
    // Success when none of the given inviters had pending requests.
    Result localResult = new Result(0, "Success");

    this.callback.deleteInvitersListener.onDelete(localResult);
  }
}
