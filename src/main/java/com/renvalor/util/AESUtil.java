/*
 * Encrypts and decrypts text under a key string. secretKey hashes the key text, encrypt ciphers
 * the UTF-8 bytes of the text, and decrypt reverses both steps. Both directions must get the same
 * key text, and every failure surfaces as an IllegalArgumentException that wraps the cause.
 */
package com.renvalor.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES with a 128 bit key derived from the key text (SHA-256, first 16 bytes).
 * The cipher bytes travel as a String of ISO-8859-1 chars, one char a byte.
 */
public class AESUtil
{
	/**
	 * ECB mode takes no IV, so encrypt and decrypt need nothing beyond the key.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text, String key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// PKCS5 padding rounds the output up to whole 16-byte blocks, so 5 bytes of text give
			// 16 cipher bytes and a 16-char string.
			return new String(encrypted, StandardCharsets.ISO_8859_1);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Failed to encrypt: " + ExceptionUtil.getBriefDetails(e), e);
		}
	}

	public static String decrypt(String encrypted, String key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			// A wrong key or an altered string normally fails the padding check in doFinal and
			// lands in the catch below.
			byte[] decrypted = cipher.doFinal(encrypted.getBytes(StandardCharsets.ISO_8859_1));
			return new String(decrypted, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Failed to decrypt: " + ExceptionUtil.getBriefDetails(e), e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception
	{
		// Key text of any length maps to exactly 16 bytes, so the cipher is always AES-128.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
