/*
 * Runs SecureSession's set, get and clear through the bridge, then edits the plugin's raw
 * preferences directly to check what get accepts.
 */
package app.landedex.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureSessionPluginTest extends BridgeTest {
  private SharedPreferences stored() {
    // Must match the preferences file the plugin writes to, or the raw checks below read an empty
    // store.
    return activity.getSharedPreferences("landedex.secure.v1", Context.MODE_PRIVATE);
  }

  private void set(JSObject data) throws Exception {
    call("SecureSession", "set", data);
  }

  private JSObject get() throws Exception {
    return call("SecureSession", "get", new JSObject());
  }

  @Test
  public void setThenGetReturnsBothAndStoresNoPlainText() throws Exception {
    set(new JSObject().put("token", "tok-1").put("verifier", "ver-1"));
    assertEquals("tok-1", get().getString("token"));
    assertEquals("ver-1", get().getString("verifier"));
    // The raw value under token must not contain the plain token; the empty default keeps contains
    // from failing when the entry is missing.
    assertFalse(stored().getString("token", "").contains("tok-1"));
  }

  @Test
  public void emptyValueRemovesItsEntryAndAnUnnamedKeyIsLeftAlone() throws Exception {
    set(new JSObject().put("token", "tok-1").put("verifier", "ver-1"));
    set(new JSObject().put("verifier", "ver-2"));
    // A set that names only verifier leaves the stored token as it was.
    assertEquals("tok-1", get().getString("token"));
    set(new JSObject().put("token", ""));
    assertFalse(get().has("token"));
    assertEquals("ver-2", get().getString("verifier"));
  }

  @Test
  public void clearRemovesEveryEntry() throws Exception {
    set(new JSObject().put("token", "tok-1").put("verifier", "ver-1"));
    call("SecureSession", "clear", new JSObject());
    assertEquals(0, get().length());
  }

  @Test
  public void entryUnderAnotherNameOrWithoutColonIsRejected() throws Exception {
    set(new JSObject().put("token", "tok-1"));
    // Copies token's stored value under verifier, so a value moved to another entry name must be
    // rejected.
    stored().edit().putString("verifier", stored().getString("token", null)).commit();
    assertEquals("Unable to open the secure session", rejection("SecureSession", "get", new JSObject()));
    // A value with no colon is rejected as well.
    stored().edit().remove("verifier").putString("token", "no-colon").commit();
    assertEquals("Unable to open the secure session", rejection("SecureSession", "get", new JSObject()));
  }
}
