package com.zalvovan.facebook;

import com.zalvovan.Result;

class FacebookImpl$33$4 implements Runnable
{
  final FacebookImpl$33 callback;

  FacebookImpl$33$4(FacebookImpl$33 param33)
  {
    this.callback = param33;
  }

  public void run()
  {
    // Success is reported once the delete batch has been started.
    Result localResult = new Result(0, "Success");

    this.callback.deleteInvitersListener.onDelete(localResult);
  }
}
