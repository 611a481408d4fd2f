package com.zalvovan.facebook;

import com.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$33$5 implements Runnable
{
  final FacebookImpl$33 callback;
  final JSONException exception;

  FacebookImpl$33$5(FacebookImpl$33 param33, JSONException paramJSONException)
  {
    this.callback = param33;
    this.exception = paramJSONException;
  }

  public void run()
  {
    // A malformed request listing is reported with the JSON error's message, and nothing was
    // deleted.
    Result localResult = new Result(196613, this.exception.getMessage());

    this.callback.deleteInvitersListener.onDelete(localResult);
  }
}
