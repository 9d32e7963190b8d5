/*
 * Keeps a session token and verifier for the web layer encrypted at rest. Values are sealed with
 * AES-GCM under a key held in the Android Keystore at a fixed alias, and the ciphertext is stored
 * in a private SharedPreferences file. The synchronized get, set and clear plugin methods share
 * that file and key. key() creates the key on first use, read() and write() decrypt and encrypt
 * one entry each, and set() batches its edits into one commit.
 */
package app.landedex.journal;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

@CapacitorPlugin(name = "SecureSession")
public class SecureSessionPlugin extends Plugin {
  private static final String ALIAS = "landedex.session.v1";

  private SharedPreferences prefs() {
    return getContext().getSharedPreferences("landedex.secure.v1", Context.MODE_PRIVATE);
  }

  private SecretKey key() throws Exception {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    // The Keystore must be loaded before aliases can be queried; it takes no input stream.
    store.load(null);
    if (store.containsAlias(ALIAS)) {
      return (SecretKey) store.getKey(ALIAS, null);
    }
    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    generator.init(new KeyGenParameterSpec.Builder(
      ALIAS,
      KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
    )
      .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
      .setRandomizedEncryptionRequired(true)
      .build());
    return generator.generateKey();
  }

  private String read(String name) throws Exception {
    String packed = prefs().getString(name, null);
    if (packed == null) {
      return null;
    }
    // The limit of 2 splits only at the first colon, and base64 contains no colon, so "AAAA:BBBB"
    // gives IV "AAAA" and ciphertext "BBBB".
    String[] parts = packed.split(":", 2);
    if (parts.length != 2) {
      throw new IllegalStateException("Invalid encrypted session");
    }
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // The tag length is 128 bits and the IV comes from the stored prefix; a tag mismatch makes
    // doFinal throw.
    cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
    // The entry name must match the one used at encryption, so ciphertext copied under another
    // name fails authentication.
    cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
    return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
  }

  private void write(SharedPreferences.Editor editor, String name, String value) throws Exception {
    // An empty value deletes the entry instead of storing ciphertext, letting a caller erase one
    // field.
    if (value.isEmpty()) {
      editor.remove(name);
      return;
    }
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key());
    // The entry name is bound as associated data; stored as base64(iv):base64(ciphertext).
    cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
    editor.putString(name,
      Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" +
      Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)
    );
  }

  @PluginMethod
  public synchronized void get(PluginCall call) {
    try {
      JSObject result = new JSObject();
      // read returns null for an absent entry, so the result omits that key; an error on either
      // entry rejects the whole call.
      String token = read("token");
      String verifier = read("verifier");
      if (token != null) {
        result.put("token", token);
      }
      if (verifier != null) {
        result.put("verifier", verifier);
      }
      call.resolve(result);
    } catch (Exception error) {
      call.reject("Unable to open the secure session");
    }
  }

  @PluginMethod
  public synchronized void set(PluginCall call) {
    try {
      SharedPreferences.Editor editor = prefs().edit();
      // Only keys present in the call data are touched, so sending just a token leaves the stored
      // verifier as it was.
      if (call.getData().has("token")) {
        write(editor, "token", call.getString("token", ""));
      }
      if (call.getData().has("verifier")) {
        write(editor, "verifier", call.getString("verifier", ""));
      }
      // The edits are applied in one synchronous commit; a false result rejects the call instead
      // of resolving it.
      if (!editor.commit()) {
        throw new IllegalStateException("Session storage failed");
      }
      call.resolve();
    } catch (Exception error) {
      call.reject("Unable to save the secure session");
    }
  }

  @PluginMethod
  public synchronized void clear(PluginCall call) {
    SharedPreferences.Editor editor = prefs().edit();
    // This empties the preferences file only; the Keystore key remains and later writes reuse it.
    if (editor.clear().commit()) {
      call.resolve();
    } else {
      call.reject("Unable to clear the secure session");
    }
  }
}
