/*
 * Round-trips strings through SimpleCrypter and checks that a fixed ciphertext and a fixed hash
 * made earlier are still accepted.
 */
package com.belsatro.util.crypto;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleCrypterTest
{
    @Test
    public void decryptRestoresEncryptedStrings() throws Exception
    {
        SimpleCrypter crypter = SimpleCrypter.getInstance();
        // The samples range from an empty string and a single character to a text longer than
        // twenty bytes.
        String[] samples = { "", "a", "secret password", "a text longer than one SHA-1 block of twenty bytes, 0123456789" };
        for( String s : samples )
        {
            String crypted = crypter.doEncrypt( s );
            assertFalse( s.equals( crypted ) );
            assertEquals( s, crypter.doDecrypt( crypted ) );
        }
        // An empty ciphertext decodes to null rather than to a string.
        assertNull( crypter.doDecrypt( "" ) );

        // each message has its own nonce; what was encrypted before still decrypts
        assertFalse( crypter.doEncrypt( "same" ).equals( crypter.doEncrypt( "same" ) ) );
        // A stored ciphertext must keep decrypting, so the encryption format cannot change without
        // breaking values saved earlier.
        assertEquals( "attack at dawn", crypter.doDecrypt( "Zl/VafZBiKA2B1WY5sqatGHvdPoScQ==" ) );
    }

    @Test
    public void hashMatchesOnlyItsPassword() throws Exception
    {
        String hash = SimpleCrypter.hash( "pass word" );
        // The hash string must be 36 characters long, written as 8 plus 28.
        assertEquals( 8 + 28, hash.length() );
        assertTrue( SimpleCrypter.compareHashToString( hash, "pass word" ) );
        assertFalse( SimpleCrypter.compareHashToString( hash, "pass Word" ) );
        assertFalse( SimpleCrypter.compareHashToString( hash, "" ) );
        // A stored hash must still verify against its password.
        assertTrue( SimpleCrypter.compareHashToString( "kYj1bei9NgASFmLzs6/7C19ya+T4yMqFDW0=", "pw" ) );
    }
}
