/*
 * Reports to the delete-inviters listener that the apprequests listing came back without a graph
 * object, using code 65538 with the response text appended. String.valueOf keeps a null response
 * printable.
 */
package com.zalvovan.facebook;

import com.facebook.Response;
import com.zalvovan.Result;

class DeleteInvitersAppRequestsErrorReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;
  final Response response;

  DeleteInvitersAppRequestsErrorReport(DeleteInvitersAppRequestsCallback callback, Response response)
  {
    this.callback = callback;
    this.response = response;
  }

  public void run()
  {
    Result result = new Result(65538, "facebook error " + String.valueOf(this.response));

    this.callback.deleteInvitersListener.onDelete(result);
  }
}
