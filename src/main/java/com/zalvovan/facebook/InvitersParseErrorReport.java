/*
 * Reports to the inviters listener that the apprequests listing could not be parsed, with the
 * JSONException message as the text and a null profile list.
 */
package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class InvitersParseErrorReport implements Runnable
{
  final InvitersAppRequestsCallback callback;
  final JSONException exception;

  InvitersParseErrorReport(InvitersAppRequestsCallback callback, JSONException exception)
  {
    this.callback = callback;
    this.exception = exception;
  }

  public void run()
  {
    Result result = new Result(196613, this.exception.getMessage());

    this.callback.requestInvitersListener.onReceived(result, null);
  }
}
