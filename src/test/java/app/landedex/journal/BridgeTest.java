/*
 * Gives each test a freshly created MainActivity with the in-memory keystore provider registered,
 * and turns plugin rejections into messages to assert on.
 */
package app.landedex.journal;

import static org.junit.Assert.assertThrows;

import com.getcapacitor.JSObject;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the app, with the device's keystore in place, and calls it as the web layer does. */
abstract class BridgeTest {
  MainActivity activity;

  @Before
  public void startApp() {
    // Added before the activity starts so that plugins can find AndroidKeyStore; adding the same
    // provider name again in later tests is ignored.
    Security.addProvider(new AndroidKeyStoreProvider());
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  JSObject call(String plugin, String method, JSObject data) throws Exception {
    return activity.callPlugin(plugin, method, data);
  }

  String rejection(String plugin, String method, JSObject data) {
    return assertThrows(IllegalStateException.class, () -> call(plugin, method, data)).getMessage();
  }
}
