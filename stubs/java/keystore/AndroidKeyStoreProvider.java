// Stand-in for the device's AndroidKeyStore, which Robolectric lacks (see README): secret keys held in
// memory, and an AES KeyGenerator that stores a random key under its KeyGenParameterSpec's alias.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
  private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the device's keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /** Keys come only from the generator; what the app never calls does nothing. */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public Enumeration<String> engineAliases() { return null; }
    @Override public int engineSize() { return KEYS.size(); }
    /**
     * Removes nothing, unlike the AndroidKeyStore, which deletes the alias's entry.
     */
    @Override public void engineDeleteEntry(String alias) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {}
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;

    @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      // Takes only the alias and ignores the spec's key size, purposes and block modes, which the
      // AndroidKeyStore enforces on the key.
      alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
    }
    @Override protected void engineInit(SecureRandom random) {}
    @Override protected void engineInit(int keySize, SecureRandom random) {}

    /** A 128-bit key, the keystore's default AES size. */
    @Override protected SecretKey engineGenerateKey() {
      byte[] material = new byte[16];
      new SecureRandom().nextBytes(material);
      // The key's raw bytes stay readable here, whereas an AndroidKeyStore key never exposes its
      // material.
      SecretKey key = new SecretKeySpec(material, "AES");
      KEYS.put(alias, key);
      return key;
    }
  }
}
