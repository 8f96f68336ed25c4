/*
 * Decrypts hex-encoded ciphertext into a UTF-8 string. The key, initialization vector and cipher
 * transformation are read from string resources once, when the object is constructed. decrypt
 * turns the hex into bytes, fits the key and IV to 16 bytes each, runs the cipher in decrypt mode
 * and returns the text. Any exception along the way yields an empty string.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;

import com.obsalio.bbclearningenglish.R;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesStringDecryptor {
    private String cipherType;
    private String iv;
    private String key;

    public AesStringDecryptor(Context c) {
        this.key = c.getString(R.string.key);
        this.cipherType = c.getString(R.string.type_cipher);
        this.iv = c.getString(R.string.iv);
    }

    /**
     * The key and IV bytes are copied into zero-filled 16-byte arrays, so the cipher always gets a
     * 128-bit key. A 10-byte key ends with 6 zero bytes, and a 20-byte key keeps only its first 16
     * bytes.
     */
    public final String decrypt(String hexValue) {
        try {
            Cipher p = Cipher.getInstance(this.cipherType);
            byte[] byte32key = new byte[16];
            byte[] keyBytes = this.key.getBytes("UTF-8");
            int i = keyBytes.length;
            System.arraycopy(keyBytes, 0, byte32key, 0, i > 16 ? 16 : i);

            byte[] paramStr = new byte[16];
            byte[] paramBytes = this.iv.getBytes("UTF-8");
            int j = paramBytes.length;
            System.arraycopy(paramBytes, 0, paramStr, 0, j <= 16 ? j : 16);

            SecretKeySpec keySpec = new SecretKeySpec(byte32key, "AES");
            IvParameterSpec ivp = new IvParameterSpec(paramStr);
            p.init(Cipher.DECRYPT_MODE, keySpec, ivp);
            byte[] results = p.doFinal(hexToBytes(hexValue));
            return new String(results, Charset.forName("UTF-8"));
        } catch (Exception ignored) {
            // silently fail
            return "";
        }
    }

    /**
     * Each pair of hex digits becomes one byte, and an odd trailing digit is dropped, so "0a1"
     * yields the single byte 0x0A. A non-hex pair throws NumberFormatException, which the catch in
     * decrypt turns into an empty string.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = 2 * i;
            data[i] = Integer.valueOf(s.substring(pos, pos + 2), 16).byteValue();
        }
        return data;
    }
}
