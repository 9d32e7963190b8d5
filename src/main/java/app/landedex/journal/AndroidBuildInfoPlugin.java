/*
 * Reports the installed app's identity to the web layer through a Capacitor plugin. Its single
 * getInfo call reads the app's own PackageInfo, hashes the signing certificate with SHA-256, and
 * resolves a JSObject with the package id, version, SDK level, debuggable flag, fingerprint and a
 * runtime string resource. Any failure rejects the call with one fixed message.
 */
package app.landedex.journal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.security.MessageDigest;
import java.util.Locale;

@CapacitorPlugin(name = "AndroidBuildInfo")
public class AndroidBuildInfoPlugin extends Plugin {
  @PluginMethod
  public void getInfo(PluginCall call) {
    try {
      // From API 28 the signing-certificate flag fills signingInfo, while older releases fill the
      // signatures array, so the same version test below picks the matching field.
      PackageInfo information = getContext().getPackageManager().getPackageInfo(
          getContext().getPackageName(),
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
              PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES
      );
      Signature[] signers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
          information.signingInfo.getApkContentsSigners() : information.signatures;
      // Exactly one signer is accepted; a null array or a multi-signer package throws into the
      // catch and rejects the call.
      if (signers == null || signers.length != 1) {
        throw new IllegalStateException("Unexpected signing identity");
      }
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
      StringBuilder fingerprint = new StringBuilder();
      for (byte item: digest) {
        // Masking with 0xff maps a signed byte to 0..255, so (byte)-1 prints as "ff"; 32 digest
        // bytes give 64 lowercase hex characters.
        fingerprint.append(String.format(Locale.ROOT, "%02x", item & 0xff));
      }
      JSObject bridgeResult = new JSObject();
      bridgeResult.put("applicationId", information.packageName);
      bridgeResult.put("version", information.versionName);
      // getLongVersionCode exists from API 28; earlier devices use the int versionCode.
      bridgeResult.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
          information.getLongVersionCode() : information.versionCode);
      bridgeResult.put("sdk", Build.VERSION.SDK_INT);
      bridgeResult.put("debug",
        (getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
      );
      bridgeResult.put("certificateSha256", fingerprint.toString());
      bridgeResult.put("functionsRuntime", getContext().getString(R.string.landedex_functions_runtime));
      call.resolve(bridgeResult);
    } catch (Exception error) {
      // The underlying exception is not passed to the caller.
      call.reject("Unable to read the installed app identity");
    }
  }
}
