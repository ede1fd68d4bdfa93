package obvirel.security;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import obvirel.str.HexUtil;

public class AesCryptor {
	private static final String RNG_ALGORITHM = "SHA1PRNG"; // pseudo random number generator (prng)
	private static final String MESSAGE_DIGEST_ALGORITHM = "SHA-256";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String CIPHER_KEY_ALGORITHM = "AES";

	private SecureRandom rngObj;
	private MessageDigest digestObj;
	private Cipher cipherObj;
	private int saltLength;	// number of random bytes of each encryption
	private int hashIteration;	// number of iterations of message digest calls

	/**
	 * Constructor.  The AesCryptor instance is only good for a single thread.
	 * 
	 */
	public AesCryptor() throws Exception {
		this(0, 0);
	}

	/**
	 * Constructor.  The AesCryptor instance is only good for a single thread.
	 * 
	 * @param saltLength - the more the better.
	 * @param hashIteration - the more secure, also the more time consuming the encryption is.
	 */
	public AesCryptor(int saltLength, int hashIteration) throws Exception {
		rngObj = SecureRandom.getInstance(RNG_ALGORITHM);
		digestObj = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
		cipherObj = Cipher.getInstance(CIPHER_ALGORITHM);
		this.saltLength = saltLength;
		this.hashIteration = hashIteration;
	}
	
	/*
	 * Derives iv and key from salt, number of iterations, and password.
	 * The derived IV and key are of 16 bytes.
	 * 
	 * @param salt - salt data as input salt to first iteration.
	 * @param iterations - number of iterations.
	 * @param password - password data
	 * @param iv - derived IV
	 * @param key - derived key
	 */
	private void deriveIvKey(byte[] salt, int iterations, byte[] password,
			byte[] iv, byte[] key) {
		if (iv.length < 16) {
			throw new RuntimeException("IV array doesn't have enough space.");
		}
		if (key.length < 16) {
			throw new RuntimeException("Key array doesn't have enough space.");
		}

		// This is the hash function input array of each iteration beginning the 2nd iteration.
		byte[] input;
		
		// Start with hash = digest(password), then hash = digest(hash + salt), repeat.
		digestObj.reset();
		byte[] hash = digestObj.digest(password.clone());
		input = new byte[(salt != null) ? (hash.length + salt.length) : hash.length];
		for (int i = 0; i < iterations; i++) {
			System.arraycopy(hash, 0, input, 0, hash.length);
			if (salt != null) {
				System.arraycopy(salt, 0, input, hash.length, salt.length);
			}
			digestObj.reset();
			hash = digestObj.digest(input);
		}

		System.arraycopy(hash, 0, iv, 0, 16);
		System.arraycopy(hash, 16, key, 0, 16);

		Arrays.fill(hash, (byte)0);
		Arrays.fill(input, (byte)0);
	}

	/**
	 * Encrypts clear data using password.
	 * 
	 * @param password - password to encrypt the data.
	 * @param clearData - clear data to be encrypted.
	 * @param offset - offset in clearData array.
	 * @param len - length after offset.
	 * @return encrypted data as byte array.
	 */
	public byte[] encrypt(byte[] password, byte[] clearData, int offset, int len) throws Exception {
		if (password == null || clearData == null) {
			throw new IllegalArgumentException();
		}
		
		byte[] salt = null;
		if (saltLength > 0) {
			salt = new byte[saltLength];
			rngObj.nextBytes(salt);
		}

		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		deriveIvKey(salt, hashIteration, password, iv, key);
		cipherObj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CIPHER_KEY_ALGORITHM), new IvParameterSpec(iv));
		byte[] encryptedData = cipherObj.doFinal(clearData, offset, len);

		Arrays.fill(key, (byte)0);
		Arrays.fill(iv, (byte)0);

		byte[] rc;
		if (salt != null) {
			rc = new byte[salt.length + encryptedData.length];
			System.arraycopy(salt, 0, rc, 0, salt.length);
			System.arraycopy(encryptedData, 0, rc, salt.length, encryptedData.length);
		} else {
			rc = encryptedData;
		}
		return rc;
	}
	
	/**
	 * Decrypts encrypted data using password.
	 * 
	 * @param password - password to decrypt the data.
	 * @param encryptedData - array that contains encrypted data.
	 * @param offset - offset in encryptedData array.
	 * @param len - length after offset.
	 * @return clear data as byte array.
	 */
	public byte[] decrypt(byte[] password, byte[] encryptedData, int offset, int len) throws Exception {
		if (password == null || encryptedData == null || offset < 0 || (offset + len) > encryptedData.length) {
			throw new IllegalArgumentException();
		}
		
		byte[] salt = null;
		if (saltLength > 0) {
			if (saltLength > len) {
				throw new Exception("Not enough encrypted data.");
			}
			salt = new byte[saltLength];
			System.arraycopy(encryptedData, offset, salt, 0, saltLength);
			offset += saltLength;
			len -= saltLength;
		}
		
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		deriveIvKey(salt, hashIteration, password, iv, key);
		cipherObj.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, CIPHER_KEY_ALGORITHM), new IvParameterSpec(iv));

		byte[] clearData = cipherObj.doFinal(encryptedData, offset, len);

		Arrays.fill(key, (byte)0);
		Arrays.fill(iv, (byte)0);

		return clearData;
	}
	
	/**
	 * Encrypts clear data using password.  It encrypts the whole byte array.
	 * 
	 * @param password - password to encrypt the data.
	 * @param clearData - clear data to be encrypted.  It can be of length 0.
	 * @return encrypted data as byte array.
	 */
	public byte[] encrypt(byte[] password, byte[] clearData) throws Exception {
		if (password == null || clearData == null) {
			throw new IllegalArgumentException();
		}
		return encrypt(password, clearData, 0, clearData.length);
	}
	
	/**
	 * Decrypts encrypted data using password.  It decrypts the whole input byte array.
	 * 
	 * @param password - password to decrypt the data.
	 * @param encryptedData - data to be decrypted.
	 * @return clear data as byte array.
	 */
	public byte[] decrypt(byte[] password, byte[] encryptedData) throws Exception {
		if (password == null || encryptedData == null) {
			throw new IllegalArgumentException();
		}
		return decrypt(password, encryptedData, 0, encryptedData.length);
	}
	
	/**
	 * Encrypts clear data using password.
	 * 
	 * @param password - password to encrypt the data.
	 * @param clearData - clear data to be encrypted.
	 * @return encrypted data as hex string.
	 */
	public String encryptToHex(byte[] password, byte[] clearData) throws Exception {
		if (password == null || clearData == null) {
			throw new IllegalArgumentException();
		}
		return HexUtil.bytes2hex(encrypt(password, clearData));
	}
	
	/**
	 * Decrypts encrypted data using password.
	 * 
	 * @param password - password to decrypt the data.
	 * @param hexEncyptedStr - encrypted data in hex string.
	 * @return clear data as byte array.
	 */
	public byte[] decryptFromHex(byte[] password, String hexEncyptedStr) throws Exception {
		return decrypt(password, HexUtil.hex2bytes(hexEncyptedStr));
	}
}
