/*
 * Picks a ByteCipher by platform level: KeystoreCipher on API 23 (M) and above, otherwise
 * KeyStoreCrypto.
 */
package com.mireto.sdk;

import android.content.Context;
import android.os.Build;

public final class CryptoFactory {
  public static ByteCipher create(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new KeystoreCipher(context);
    }
    return new KeyStoreCrypto(context);
  }
}
