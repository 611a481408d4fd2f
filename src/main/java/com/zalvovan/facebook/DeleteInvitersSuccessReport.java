/*
 * Reports success to the delete-inviters listener once the DELETE batch has been started. It
 * neither waits for nor inspects the individual deletion results.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersSuccessReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;

  DeleteInvitersSuccessReport(DeleteInvitersAppRequestsCallback callback)
  {
    this.callback = callback;
  }

  public void run()
  {
    Result result = new Result(0, "Success");

    this.callback.deleteInvitersListener.onDelete(result);
  }
}
