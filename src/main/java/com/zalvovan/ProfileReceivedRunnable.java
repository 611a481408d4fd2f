/*
 * Carries one profile result and passes it to the listener held by a UiThreadProfileListener when
 * run; it does not check that listener for null, so it relies on the poster having done so.
 */
package com.zalvovan;

class ProfileReceivedRunnable implements Runnable {
     final UiThreadProfileListener wrapper;
     final Result result;
     final Twitter.TwitterProfile profile;

     ProfileReceivedRunnable(UiThreadProfileListener wrapper, Result result, Twitter.TwitterProfile profile) {
          this.wrapper = wrapper;
          this.result = result;
          this.profile = profile;
     }

     @Override
     public void run() {
          wrapper.listener.onReceived(this.result, this.profile);
     }
}
