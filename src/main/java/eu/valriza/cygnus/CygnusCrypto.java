package eu.valriza.cygnus;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data that the app stores (the licence record, FTP passwords): AES with one key
 * that is the same on every run; the result is Base64 of the random IV and the cipher text.
 */
public class CygnusCrypto {

	private static final String KEY_SEED = "eu.valriza.cygnus.CygnusCrypto";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static SecretKeySpec getKey() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
			return new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns "" when the text can't be encrypted. */
	public static String encrypt_v2(SecretKeySpec key, String s_text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(s_text.getBytes("UTF-8"));
			byte[] data = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Returns "" when the text is not one that encrypt_v2 made with this key. */
	public static String decrypt_v2(SecretKeySpec key, String s_encrypted) {
		try {
			byte[] data = Base64.decode(s_encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
