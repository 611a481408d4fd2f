package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersNoAppRequestsReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;

  DeleteInvitersNoAppRequestsReport(DeleteInvitersAppRequestsCallback param33)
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
