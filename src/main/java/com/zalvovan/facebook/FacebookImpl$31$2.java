package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$31$2 implements Runnable
{
  final FacebookImpl$31 callback;
  final JSONException exception;

  FacebookImpl$31$2(FacebookImpl$31 param31, JSONException paramJSONException)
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
