package com.zalvovan.facebook;

import com.zalvovan.Result;

class DeleteInvitersSuccessReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;

  DeleteInvitersSuccessReport(DeleteInvitersAppRequestsCallback param33)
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
