package it.seltevo.utils.random;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RandomGenerator {

	/**
	 * SHA-1 of the UTF-8 bytes of the text, as 40 lowercase hex digits.
	 */
	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte b : digest) {
				s.append(String.format("%02x", b & 0xff));
			}
			return s.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide SHA-1.
			throw new IllegalStateException(e);
		}
	}
}
