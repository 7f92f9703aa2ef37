/*
 * Encrypts and decrypts byte arrays with an AES key that is itself protected by an RSA key pair
 * held in the Android Keystore. The constructor makes sure both exist: it creates the RSA pair if
 * the alias is absent, then, if shared preferences hold no wrapped key, generates a random AES
 * key, encrypts it with the RSA public key and stores it Base64-encoded. Each encrypt or decrypt
 * call reads that stored value and unwraps it with the RSA private key, so the preference and the
 * Keystore alias must stay paired.
 */
package com.mireto.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCrypto implements ByteCipher {

    private static final String TAG = KeyStoreCrypto.class.getSimpleName();

    private KeyStore keyStore = null;
    private Context context = null;

    /**
     * Failures are logged and reported, not rethrown, so the constructor returns an instance even
     * when a key could not be set up.
     */
    public KeyStoreCrypto(Context context){
        this.context = context;
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Opening the Android Keystore takes no stream or password, hence load(null).
            this.keyStore.load(null);

            // 0. make sure rsa key is present
            if(!this.keyStore.containsAlias("com.neumob.keys.master.rsa")){
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The pair's self-signed certificate is valid from now for 30 years.
                end.add(Calendar.YEAR, 30);
                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(this.context)
                                .setAlias("com.neumob.keys.master.rsa")
                                .setSubject(new X500Principal("CN=com.neumob.keys.master.rsa"))
                                .setSerialNumber(BigInteger.TEN)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                gen.initialize(spec);
                gen.generateKeyPair();
            }
            // 1. get aes key from disk, or generate key and save
            SharedPreferences prefs = this.context.getSharedPreferences("com.neumob.shared_preferences", Context.MODE_PRIVATE);
            String storedKey = prefs.getString("com.neumob.keys.master.aes", null);
            // The key is generated only once; later runs reuse the stored value, so all data
            // shares one AES key.
            if(storedKey == null){
                // generate the aes key
                byte[] aesKey = new byte[16];
                new SecureRandom().nextBytes(aesKey);
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("com.neumob.keys.master.rsa", null);
                PublicKey publicKey = entry.getCertificate().getPublicKey();

                // Encrypt the aes key with the rsa public key
                Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                input.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
                cipherOutputStream.write(aesKey);
                // Closing finishes the RSA operation; the wrapped bytes are complete in
                // outputStream only after this.
                cipherOutputStream.close();

                String encodedKey = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("com.neumob.keys.master.aes", encodedKey);
                // apply writes to disk in the background, while the new value is readable from
                // these preferences at once.
                editor.apply();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to init crypto", e);
            SdkCore.getInstance().reportError(getClass(), e);
        }
    }

    private Key getSecretKey() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        // 1. get value bytes
        SharedPreferences prefs = this.context.getSharedPreferences("com.neumob.shared_preferences", Context.MODE_PRIVATE);
        String encodedKey = prefs.getString("com.neumob.keys.master.aes", null);
        // This is the Base64 text of the RSA-wrapped key that the constructor stored.
        byte [] encrypted = Base64.decode(encodedKey, Base64.DEFAULT);

        // 2. get private key
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("com.neumob.keys.master.rsa", null);
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        output.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        // Reads the unwrapped key one byte at a time until end of stream; for a key written by the
        // constructor this yields 16 bytes.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte)nextByte);
        }
        byte[] bytes = new byte[values.size()];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = (values.get(i));
        }
        return new SecretKeySpec(bytes, "AES");
    }


    @Override
    public final byte[] encrypt(byte[] in) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Every call unwraps the key through the Keystore again; output is padded to whole 16-byte
        // blocks, e.g. 20 bytes in gives 32 out, and 16 bytes in also gives 32.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        c.init(Cipher.ENCRYPT_MODE, getSecretKey());
        return c.doFinal(in);
    }
    @Override
    public final byte[] decrypt(byte[] in) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        c.init(Cipher.DECRYPT_MODE, getSecretKey());
        // Input must come from encrypt under the same stored key; a wrong key or damaged data
        // usually shows up as BadPaddingException.
        return c.doFinal(in);
    }
}
