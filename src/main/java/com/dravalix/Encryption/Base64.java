package com.dravalix.Encryption;

/**
 * Standard Base64 text for bytes, handed on to java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
