/*
 * Reports to the delete-inviters listener that the apprequests listing could not be parsed, with
 * the JSONException message as the result text. It relies on the listener being non-null, which
 * the posting callback checks first.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class DeleteInvitersAppRequestsParseErrorReport implements Runnable
{
  final DeleteInvitersAppRequestsCallback callback;
  final JSONException exception;

  DeleteInvitersAppRequestsParseErrorReport(DeleteInvitersAppRequestsCallback callback, JSONException exception)
  {
    this.callback = callback;
    this.exception = exception;
  }

  public void run()
  {
    Result result = new Result(196613, this.exception.getMessage());

    this.callback.deleteInvitersListener.onDelete(result);
  }
}
