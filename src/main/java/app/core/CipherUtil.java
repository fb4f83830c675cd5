/*
 * Converts a string to uppercase hex ciphertext and back with AES, using a key derived from a
 * passphrase. encrypt turns the text into bytes, encrypts them and hex-encodes the result; decrypt
 * parses the hex, decrypts and rebuilds the string. Both sides use getBytes and new String without
 * a charset, so text round-trips only under the same default charset and the same passphrase.
 */
package app.core;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

	/**
	 * Splits the byte into its high and low nibbles. Masking with 0x0f after the shift drops sign
	 * extension, so byte -1 (0xFF) gives "FF" rather than a negative index.
	 */
	private static void appendHexByte(StringBuffer sb, byte b) {
		String hexChars = "0123456789ABCDEF";
		sb.append(hexChars.charAt((b >> 4) & 0x0f));
		sb.append(hexChars.charAt(b & 0x0f));
	}

	public static String decrypt(String passphrase, String encryptedHex) throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Errors from hex parsing (NumberFormatException) or from the cipher are not caught here
		// and reach the caller.
		byte[] keyBytes = deriveKey(passphrase.getBytes());
		byte[] plainBytes = aesDecryptBytes(keyBytes, hexToBytes(encryptedHex));
		return new String(plainBytes);
	}

	private static byte[] aesDecryptBytes(byte[] keyBytes, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	public static String encrypt(String passphrase, String plainText) throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] keyBytes = deriveKey(passphrase.getBytes());
		byte[] encryptedBytes = aesEncryptBytes(keyBytes, plainText.getBytes());
		return bytesToHex(encryptedBytes);
	}

	private static byte[] aesEncryptBytes(byte[] keyBytes, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	// The AES key is the MD5 digest of the passphrase.
	private static byte[] deriveKey(byte[] input) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] rawKey = digest.digest(input);
		// Wrapping the digest in SecretKeySpec and reading getEncoded back returns the 16 digest
		// bytes, giving a 128-bit AES key.
		SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
		return keySpec.getEncoded();
	}

	public static byte[] hexToBytes(String hex) {
		// An odd-length string loses its last character because length / 2 rounds down; "ABC"
		// yields the single byte 0xAB.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; ++i) {
			// Each pair of hex digits parses to 0..255, and byteValue wraps values above 127, so
			// "FF" becomes -1; a non-hex character throws NumberFormatException.
			data[i] = Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).byteValue();
		}
		return data;
	}

	public static String bytesToHex(byte[] data) {
		// Null input yields an empty string rather than an exception.
		if (data == null)
			return "";
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			appendHexByte(sb, data[i]);
		}
		return sb.toString();
	}
}
