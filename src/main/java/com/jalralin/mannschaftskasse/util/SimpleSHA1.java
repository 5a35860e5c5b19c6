package com.jalralin.mannschaftskasse.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes passwords before they are stored or sent to the server.
 */
public class SimpleSHA1 {

	/**
	 * Returns the SHA-1 hash of the UTF-8 bytes of _text as 40 lower-case hex digits.
	 */
	public static String SHA1(String _text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(_text.getBytes("UTF-8"));

		StringBuilder result = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}
}
