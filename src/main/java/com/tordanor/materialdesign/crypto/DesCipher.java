/*
 * Decrypts Triple DES data in ECB mode with PKCS5 padding, using the MD5 digest of a string as the
 * key.
 */
package com.tordanor.materialdesign.crypto;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    private String key;

    /**
     * Initialise the cipher with a key.
     */
    public DesCipher(String key) {
        this.key = key;
    }

    /**
     * Decrypt a byte array.
     */
    public byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // getBytes uses the platform default charset, so non-ASCII keys depend on it. MD5 turns a
        // key of any length into 16 bytes of key material.
        byte[] keyBytes = key.getBytes();
        MessageDigest md = MessageDigest.getInstance("md5");
        byte[] thedigest = md.digest(keyBytes);
        SecretKey skey = new SecretKeySpec(thedigest, "DESede");
        cipher.init(Cipher.DECRYPT_MODE, skey);

        // Input length must be a multiple of 8 bytes, or IllegalBlockSizeException is thrown. A
        // wrong key usually shows up as BadPaddingException when the padding is removed.
        return cipher.doFinal(data);
    }

}
