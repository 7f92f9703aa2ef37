package com.mireto.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * KeystoreCipher can be used to encrypt or decrypt using ByteCipher interface
 * provided master key in the Platform keystore.
 *
 */

@TargetApi(Build.VERSION_CODES.M)
public class KeystoreCipher implements ByteCipher {
  private static final String TAG = KeystoreCipher.class.getSimpleName();

  private Context context = null;
  private KeyStore keyStore = null;

  public KeystoreCipher(Context context) {
    this.context = context;

    // Creates the master encryption key if it doesn't exit already and
    // initializes the vars.
    try {
      this.keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);

      if (!keyStore.containsAlias("com.neumob.keys.master.aes")) {
        // Create key generator for the provider.
        final KeyGenerator keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        // Initialize the key generator.
        keyGenerator.init(
                new KeyGenParameterSpec.Builder("com.neumob.keys.master.aes",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());

        // Generate/saves the key from the key generator spec.
        keyGenerator.generateKey();
      }

      SharedPreferences pref = this.context.getSharedPreferences(
              "com.neumob.shared_preferences", Context.MODE_PRIVATE);
      final String ivData = pref.getString("com.neumob.aes.iv", null);
      if (ivData == null) {
        final SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        final String b64 = Base64.encodeToString(iv, Base64.DEFAULT);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString("com.neumob.aes.iv", b64);
        prefsEditor.apply();
      }
    } catch (Exception e) {
      Logger.error(TAG, "Failed to init crypto", e);
      SdkCore.getInstance().reportError(getClass(), e);
    }
  }

  /**
   * Reads 12 bytes long initialisation vector value stored in the shared
   * preferences.
   *
   * @return 12 bytes long Initialisation Vector
   */
  private byte[] readIv() {
    final SharedPreferences prefs = context.getSharedPreferences(
            "com.neumob.shared_preferences", Context.MODE_PRIVATE);
    final String ivData = prefs.getString("com.neumob.aes.iv", null);
    return Base64.decode(ivData, Base64.DEFAULT);
  }

  /**
   * Retrieves the encryption/decryption key from the Android key store.
   *
   * @return Secret Key
   * @throws KeyStoreException        KeyStore exception
   * @throws NoSuchAlgorithmException No such algorithm exception
   * @throws UnrecoverableKeyException Unrecoverable key exception
   */
  private SecretKey getMasterKey() throws KeyStoreException,
          NoSuchAlgorithmException, UnrecoverableKeyException {
    return (SecretKey) keyStore.getKey("com.neumob.keys.master.aes", null);
  }

  /**
   * Encrypt the provided byte array.
   *
   * @param data Data to be encrypted
   * @return Byte array containing encrypted data
   * @throws InvalidAlgorithmParameterException InvalidAlgorithmParameterException
   * @throws InvalidKeyException InvalidKeyException
   * @throws KeyStoreException KeyStoreException
   * @throws NoSuchAlgorithmException NoSuchAlgorithmException
   * @throws UnrecoverableKeyException UnrecoverableKeyException
   * @throws BadPaddingException BadPaddingException
   * @throws IllegalBlockSizeException IllegalBlockSizeException
   * @throws NoSuchPaddingException NoSuchPaddingException
   *
   */
  @Override
  public final byte[] encrypt(final byte[] data) throws InvalidAlgorithmParameterException,
          InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
          UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException {
    final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(Cipher.ENCRYPT_MODE, getMasterKey(), new GCMParameterSpec(128, readIv()));
    return c.doFinal(data);
  }

  @Override
  public final byte[] decrypt(final byte[] data) throws InvalidAlgorithmParameterException,
          InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
          UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(Cipher.DECRYPT_MODE, getMasterKey(), new GCMParameterSpec(128, readIv()));
    return c.doFinal(data);
  }
}
