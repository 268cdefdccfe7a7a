/*
 * Wraps javax.crypto and java.security for one-shot encryption and decryption with a SecretKey
 * taken from a KeyStore by alias. Encryption returns the ciphertext together with the IV the
 * cipher chose, and decryption needs that same IV back, so callers keep the two together.
 */
package evlaria.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/** Symmetric encryption with keys held in a platform key store. */
public final class CipherUtils {
    private CipherUtils() {
    }

    public static class EncryptionResult {
        @NonNull
        public final byte[] encryptedData;
        @NonNull
        public final byte[] encryptionIv;

        public EncryptionResult(@NonNull byte[] encryptedData, @NonNull byte[] encryptionIv) {
            this.encryptedData = encryptedData;
            this.encryptionIv = encryptionIv;
        }
    }

    @NonNull
    public static EncryptionResult encrypt(SecretKey key, @NonNull String text, @NonNull String charset, @NonNull String transformation)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(transformation);
        // No IV is passed, so the cipher provider makes one, and getIV reads it afterwards;
        // transformations used here must take an IV, since decrypt always passes one.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The text is encoded with the given charset before encryption, so the bytes decrypt
        // returns must be decoded with that same charset.
        return new EncryptionResult(cipher.doFinal(text.getBytes(charset)), cipher.getIV());
    }

    @NonNull
    public static byte[] decrypt(SecretKey key, @NonNull byte[] data, @NonNull byte[] iv, @NonNull String transformation)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(transformation);
        // The IV stored at encryption must be passed back; a different IV or key makes doFinal
        // fail or give wrong bytes.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static SecretKey getSecretKey(@NonNull String alias, @NonNull String keyStoreType)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null) opens a store that needs no stream. getKey with a null password gives the key
        // under alias, or null when there is none, and an entry that isn't a secret key fails the
        // cast.
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(alias, null);
    }
}
