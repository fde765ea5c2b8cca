package com.belsatro.util.crypto;

import com.belsatro.util.datatype.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Symmetric XOR cipher. The keystream is a chain of SHA-1 digests seeded with a fixed key and a
 * random 8-byte seed, and the output is Base64 of the seed followed by the ciphertext.
 */
public class SimpleCrypter {
    private static final int HASH_PREFIX_BYTE_LENGTH = 6;
    /**
     * Must stay in step with HASH_PREFIX_BYTE_LENGTH: 6 bytes are 48 bits, which Base64 writes as
     * exactly 8 characters with no padding, and compareHashToString splits the stored hash at this
     * offset.
     */
    private static final int HASH_PREFIX_STRING_LENGTH = 8;

    private static SimpleCrypter theInstance;

    private SimpleCrypter() throws NoSuchAlgorithmException {
    }


    /**
     * Encrypts a string.
     *
     * @param s The string to be encrypted.
     * @return The encrypted string.
     */
    public String doEncrypt(String s) {
        // Uses the platform default charset, so doDecrypt must run with the same default to
        // rebuild the text.
        byte[] stringBytes = s.getBytes();
        // a fresh random nonce for each message, so no two messages share a keystream
        byte[] seedBytes = new byte[8];
        new SecureRandom().nextBytes(seedBytes);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update("PLACEHOLDER_CRYPT_KEY".getBytes());

            md.update(seedBytes, 0, 8);
            int stringBytesCnt = 0;
            while (stringBytesCnt < stringBytes.length) {
                byte[] mess = md.digest();
                // Each digest's bytes are used from last to first, and doDecrypt must use the same
                // order. A 20-byte digest covers 20 message bytes, so 45 bytes take three digests.
                for (int messCnt = mess.length - 1; messCnt >= 0 && stringBytesCnt < stringBytes.length; messCnt--) {
                    stringBytes[stringBytesCnt++] ^= mess[messCnt];
                }
                if (stringBytesCnt < stringBytes.length) {
                    // digest() has reset md, so each later block is the SHA-1 of the previous
                    // block alone.
                    md.update(mess);
                }
            }
        } catch (NoSuchAlgorithmException nsae) {
        }

        // The ciphertext has the same length as the plaintext bytes, placed after the 8 seed
        // bytes.
        byte[] cryptedBytes = new byte[8 + stringBytes.length];

        System.arraycopy(seedBytes, 0, cryptedBytes, 0, 8);
        System.arraycopy(stringBytes, 0, cryptedBytes, 8, stringBytes.length);

        return Base64.byteArrayToBase64(cryptedBytes);
    }

    /**
     * Decrypts a string.
     *
     * @param s The string to be decrypted.
     * @return The decrypted string.
     */
    public String doDecrypt(String s) {
        // Null or empty input returns null. Decoded data shorter than the 8 seed bytes makes the
        // update below throw.
        if (s != null && !s.equals("")) {
            try {
                byte[] stringBytes =
                        Base64.base64ToByteArray(s);

                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update("PLACEHOLDER_CRYPT_KEY".getBytes());

                // Rebuilds the keystream from the seed that doEncrypt stored in the first 8 bytes.
                md.update(stringBytes, 0, 8);
                for (int stringBytesCnt = 8; stringBytesCnt < stringBytes.length;) {
                    byte[] mess = md.digest();
                    for (int messCnt = mess.length - 1; messCnt >= 0 && stringBytesCnt < stringBytes.length; messCnt--) {
                        stringBytes[stringBytesCnt++] ^= mess[messCnt];
                    }
                    if (stringBytesCnt < stringBytes.length) {
                        md.update(mess);
                    }
                }

                return new String(stringBytes, 8, stringBytes.length - 8);
            } catch (NoSuchAlgorithmException nsae) {
            }
        }

        return null;
    }

    /**
     * Creates the shared instance on first use.
     */
    public static SimpleCrypter getInstance() throws NoSuchAlgorithmException {
        if (theInstance == null) {
            theInstance = new SimpleCrypter();
        }
        return theInstance;
    }

    /**
     * Stores a password in a hashed representation with a random prefix
     * that can be checked with <code>compareHashToString</code>.
     *
     * @param s String to be hashed
     *
     * @see MessageDigest
     */
    public static String hash(String s) throws NoSuchAlgorithmException {
        // Result is the 8-character Base64 prefix followed by the Base64 SHA-1 of the prefix bytes
        // plus the string bytes.
        MessageDigest ms = MessageDigest.getInstance("SHA1");
        // Randomisierung
        SecureRandom sr = new SecureRandom();
        byte[] prefix = new byte[HASH_PREFIX_BYTE_LENGTH];
        sr.nextBytes(prefix);
        String prefixString = Base64.byteArrayToBase64(prefix);
        ms.update(prefix);

        // compute the string's hash
        ms.update(s.getBytes());
        byte[] hash = ms.digest();
        String hashString = Base64.byteArrayToBase64(hash);

        return prefixString+hashString;
    }

    /** Allows verification of passwords
     * @param hash a hash created by <code>hash</code>
     * @param s a not hashed String
     *
     * @see #hash(String)
     */
    public static boolean compareHashToString(String hash, String s) throws NoSuchAlgorithmException {
        MessageDigest ms = MessageDigest.getInstance("SHA1");
        // Retrieve the prefix of the hash and decode it
        String prefix = hash.substring(0, HASH_PREFIX_STRING_LENGTH);
        // The first 8 characters decode back to the 6 prefix bytes used when hashing.
        ms.update(Base64.base64ToByteArray(prefix));
        // Compute hash of s
        ms.update(s.getBytes());
        byte[] newHash = ms.digest();

        byte[] origHash = Base64.base64ToByteArray(hash.substring(HASH_PREFIX_STRING_LENGTH, hash.length()));

        return MessageDigest.isEqual(newHash, origHash);
    }


}
