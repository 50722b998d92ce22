/*
 * Derives keyLength bytes from a password and salt with PBKDF2-HMAC-SHA1. Each 20-byte block is
 * the XOR of iterations chained HMACs, the first taken over the salt plus the block index as four
 * big-endian bytes. Blocks are appended in order until the key is full.
 */
package com.dravalix.Encryption;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898) over a password given as bytes.
 */
public class PBKDF2 {

	public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int keyLength)
			throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(password, "HmacSHA1"));
		byte[] key = new byte[keyLength];
		for (int block = 1, done = 0; done < keyLength; block++) {
			mac.update(salt);
			byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++) {
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			// With keyLength 32, block 1 copies 20 bytes, then block 2 copies min(20, 32 − 20) =
			// 12 bytes and the loop ends.
			int n = Math.min(t.length, keyLength - done);
			System.arraycopy(t, 0, key, done, n);
			done += n;
		}
		return key;
	}
}
