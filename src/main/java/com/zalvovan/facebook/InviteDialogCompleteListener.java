/*
 * Turns the outcome of the friend requests web dialog into a Result and a list of invited ids.
 * Each outcome is posted as a report runnable to the activity's UI thread. Every failure and the
 * no-request case give the invite listener an empty list; only a completed request carries ids.
 */
package com.zalvovan.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;

import java.util.ArrayList;
import java.util.List;

class InviteDialogCompleteListener
  implements WebDialog.OnCompleteListener
{
  final InviteDialogOpener inviteTask;

  InviteDialogCompleteListener(InviteDialogOpener inviteTask)
  {
    this.inviteTask = inviteTask;
  }

  public void onComplete(Bundle values, FacebookException error) {
    Log.d(FacebookImpl.TAG, "values : " + values);
    if (error != null)
    {
      Log.d(FacebookImpl.TAG, "error : " + error);

      // A user cancel goes to the cancel report, and service error 4201 keeps its code through
      // InviteServiceErrorReport. Any other service error, and any other exception, is reported as
      // a network error.
      if ((error instanceof FacebookOperationCanceledException))
      {
        this.inviteTask.activity.runOnUiThread(new InviteCanceledReport(this));
      }
      else if ((error instanceof FacebookServiceException))
      {
        int errorCode = ((FacebookServiceException)error).getRequestError().getErrorCode();

        if (4201 == errorCode)
        {
          this.inviteTask.activity.runOnUiThread(new InviteServiceErrorReport(this, errorCode));
        }
        else
        {
          this.inviteTask.activity.runOnUiThread(new InviteOtherServiceErrorReport(this));
        }

      }
      else
      {
        this.inviteTask.activity.runOnUiThread(new InviteNetworkErrorReport(this));
      }

    }
    else if (values.getString("request") != null)
    {
      Result result = new Result(0, "Success");
      int i = 0;
      List<String> invitedFacebookIDList = new ArrayList<String>();

      // invited ids come back as to[0], to[1], ...
      while (values.containsKey("to[" + i + "]"))
      {
        invitedFacebookIDList.add(values.getString("to[" + i + "]"));
        ++i;
      }

      Log.v(FacebookImpl.TAG, "invitedFacebookIDList : " + invitedFacebookIDList);

      this.inviteTask.activity.runOnUiThread(new InviteSuccessReport(this, result, invitedFacebookIDList));
      Log.v(FacebookImpl.TAG, "invitedFacebookIDList.size() : " + invitedFacebookIDList.size());

      // Only a nonzero count is logged to ZalvovanLog; the listener is notified either way.
      if (0 < invitedFacebookIDList.size())
      {
        ZalvovanLog.getInviteList(this.inviteTask.facebookImpl.getCode(), invitedFacebookIDList.size());
      }
    }
    else
    {
      this.inviteTask.activity.runOnUiThread(new InviteNoRequestReport(this));
    }
  }
}
