/*
 * Reports success to the delete-inviters listener when no pending request came from the given
 * inviters, so nothing had to be deleted.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersNoAppRequestsReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;

  DeleteInvitersNoAppRequestsReport(DeleteInvitersAppRequestsCallback callback)
  {
    this.callback = callback;
  }

  public void run()
  {
    Result result = new Result(0, "Success");

    this.callback.deleteInvitersListener.onDelete(result);
  }
}
