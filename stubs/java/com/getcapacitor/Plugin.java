// Stand-in for Capacitor's Android runtime (see README): a plugin, given its context by the bridge.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
  Context context;

  public Context getContext() {
    return context;
  }
}
