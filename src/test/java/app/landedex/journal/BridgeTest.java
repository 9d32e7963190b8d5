package app.landedex.journal;

import static org.junit.Assert.assertThrows;

import com.getcapacitor.JSObject;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the app and calls it as the web layer does. */
abstract class BridgeTest {
  MainActivity activity;

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  JSObject call(String plugin, String method, JSObject data) throws Exception {
    return activity.callPlugin(plugin, method, data);
  }

  String rejection(String plugin, String method, JSObject data) {
    return assertThrows(IllegalStateException.class, () -> call(plugin, method, data)).getMessage();
  }
}
