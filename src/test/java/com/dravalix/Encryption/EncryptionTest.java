/*
 * Checks that Encryption.doDecrypt returns the text given to doEncrypt, and returns an empty
 * string for input that doEncrypt never produced.
 */
package com.dravalix.Encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptionTest {

	@Test
	public void aStringRoundTripsThroughEncryptAndDecrypt() {
		String secret = "Meet at field 3, 8:00 AM";
		String encrypted = new Encryption().doEncrypt(secret);
		assertNotEquals("", encrypted);
		assertNotEquals(secret, encrypted);
		assertEquals(secret, new Encryption().doDecrypt(encrypted));
	}

	@Test
	public void textThatWasNotEncryptedDecryptsToNothing() {
		// An input that was not produced by doEncrypt gives "" rather than an exception.
		assertEquals("", new Encryption().doDecrypt("bm90IGEgY2lwaGVy"));
	}
}
