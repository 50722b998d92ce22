/*
 * Groups a passphrase, ciphertext, IV and salt, and getLength adds up their sizes, counting the
 * passphrase in characters; it throws if any field is null.
 */
package com.dravalix.Encryption;

public class CipherData {
	
	public String Passphrase;
	public byte[] CipherText;
	public byte[] InitializationVector;
	public byte[] Salt;
	
	
	public int getLength()
	{
		return InitializationVector.length + Passphrase.length() +
				Salt.length + CipherText.length;
	}
}
