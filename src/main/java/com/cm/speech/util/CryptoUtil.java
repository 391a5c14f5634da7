/*
 * Both public methods go through run, which builds a key spec from the raw key bytes and the key
 * algorithm name. It then initialises a Cipher for the full transformation string in the chosen
 * mode and processes all the data in one call.
 */
package com.cm.speech.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption over the JCE; iv may be null for modes that take none.
 */
public class CryptoUtil {

    public static byte[] encrypt(String algorithm, String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, algorithm, transformation, key, iv, data);
    }

    public static byte[] decrypt(String algorithm, String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, algorithm, transformation, key, iv, data);
    }

    private static byte[] run(int mode, String algorithm, String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        // The transformation may name a mode and padding, such as "AES/CBC/PKCS5Padding", while
        // algorithm names only the key type, such as "AES".
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
        }
        // doFinal handles the whole input at once; a wrong key, IV or padding surfaces here as an
        // exception.
        return cipher.doFinal(data);
    }
}
