package com.mireto.sdk;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The classes implementing the interface can be used for AES encryption.
 *
 */
public interface ByteCipher {
  /**
   * Encrypt the given data.
   * @param data Plain text data
   * @return Encrypted data
   * @throws IOException initialize the stream
   * @throws InvalidAlgorithmParameterException when a parameter is invalid
   * @throws InvalidKeyException on invalid key
   * @throws NoSuchAlgorithmException algorithm's provider is not present in the system
   * @throws KeyStoreException incorrect key store initializing
   * @throws NoSuchProviderException specified provider was not registered
   * @throws NoSuchPaddingException when padding processing requested for cipher when the padding is invalid
   * @throws UnrecoverableEntryException when incorrect password was used to retrieve the keystore entry
   * @throws BadPaddingException when unpadding is requested but input is not properly padded
   * @throws IllegalBlockSizeException when input's size of a block cipher incorrect
   */
  byte[] encrypt(byte[] data)
          throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
          UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException;

  /**
   * Decrypt a byte array.
   * @param encryptedBytes  Cipher byte array
   * @return Decrypted byte array
   * @throws IOException initialize the stream
   * @throws InvalidAlgorithmParameterException when a parameter is invalid
   * @throws InvalidKeyException on invalid key
   * @throws NoSuchAlgorithmException algorithm's provider is not present in the system
   * @throws KeyStoreException incorrect key store initializing
   * @throws NoSuchProviderException specified provider was not registered
   * @throws NoSuchPaddingException when padding processing requested for cipher when the padding is invalid
   * @throws UnrecoverableEntryException when incorrect password was used to retrieve the keystore entry
   * @throws BadPaddingException when unpadding is requested but input is not properly padded
   * @throws IllegalBlockSizeException when input's size of a block cipher incorrect
   */
  byte[] decrypt(byte[] encryptedBytes)
          throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
          UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException;
}
