/*
 * Checks that app start registers SecureSession and AndroidBuildInfo under the names the web layer
 * calls them by.
 */
package app.landedex.journal;

import static org.junit.Assert.assertEquals;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BridgeTest {
  @Test
  public void startRegistersBothPluginsUnderTheirNames() throws Exception {
    // An empty resolve from clear proves that SecureSession was found and ran.
    assertEquals(0, call("SecureSession", "clear", new JSObject()).length());
    // No signing certificate is installed here, so the plugin rejects.
    assertEquals("Unable to read the installed app identity", rejection("AndroidBuildInfo", "getInfo", new JSObject()));
  }
}
