package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class InvitersParseErrorReport implements Runnable
{
  final InvitersAppRequestsCallback callback;
  final JSONException exception;

  InvitersParseErrorReport(InvitersAppRequestsCallback param31, JSONException paramJSONException)
  {
    this.callback = param31;
    this.exception = paramJSONException;
  }

  public void run()
  {
    // Malformed Graph data is reported with the JSON error's message and a null profile list.
    Result localResult = new Result(196613, this.exception.getMessage());

    this.callback.requestInvitersListener.onReceived(localResult, null);
  }
}
