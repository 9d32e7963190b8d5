/*
 * Drives the AndroidBuildInfo plugin through the test bridge: each test installs signers with
 * signWith, then calls getInfo. One test checks every reported field and recomputes the
 * certificate hash itself. The other checks that two signers bring a rejection.
 */
package app.landedex.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.getcapacitor.JSObject;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class AndroidBuildInfoPluginTest extends BridgeTest {
  /**
   * Replaces the signingInfo on the app's own package record, so the plugin sees exactly these
   * signers.
   */
  private void signWith(Signature... signers) {
    SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
    shadowOf(signingInfo).setSignatures(signers);
    shadowOf(activity.getPackageManager())
        .getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signingInfo;
  }

  @Test
  public void getInfoReportsTheInstalledIdentity() throws Exception {
    byte[] certificate = {(byte) 0x80, 0x7f};
    signWith(new Signature(certificate));
    JSObject info = call("AndroidBuildInfo", "getInfo", new JSObject());
    assertEquals("app.landedex.journal", info.getString("applicationId"));
    assertEquals("1.0", info.getString("version"));
    assertEquals(1, info.getLong("versionCode"));
    assertEquals(35, info.getInt("sdk"));
    assertFalse(info.getBoolean("debug"));
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate);
    // Signum 1 reads the digest as unsigned, and %064x keeps leading zeros, so the expected string
    // always has all 64 hex digits.
    assertEquals(String.format("%064x", new BigInteger(1, digest)), info.getString("certificateSha256"));
    assertEquals(activity.getString(R.string.landedex_functions_runtime), info.getString("functionsRuntime"));
  }

  @Test
  public void getInfoRejectsTwoSigners() {
    signWith(new Signature(new byte[] {1}), new Signature(new byte[] {2}));
    assertEquals("Unable to read the installed app identity", rejection("AndroidBuildInfo", "getInfo", new JSObject()));
  }
}
