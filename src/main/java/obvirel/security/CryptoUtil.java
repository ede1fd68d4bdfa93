package obvirel.security;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Logger;

import obvirel.str.ArrayUtil;
import obvirel.str.HexUtil;
import obvirel.sys.TlsMap;

/**
 * This class contains utility methods related to computation of secure hash and encrypt/decrypt of data.
 * 
 * This class is thread safe.
 */
public class CryptoUtil {
	private static final String RNG_ALGORITHM = "SHA1PRNG"; // pseudo random number generator (prng)
	private static final String HASH_DIGEST_ALGORITHM = "SHA-1";
	
	private static final String TLS_SECURE_RANDOM = "TLS_SECURE_RANDOM";
	private static final String TLS_MESSAGE_DIGEST = "TLS_MESSAGE_DIGEST";
	private static final String TLS_AES_CRYPTOR = "TLS_AES_CRYPTOR";
	
	private static Logger logger = Logger.getLogger(CryptoUtil.class.getName());
	private static final byte[] MAGIC = new byte[] {'W', 'w'};
	
	private static final int ENC_SALT_LENGTH = 4;	// number of random bytes of each encryption
	private static final int ENC_ITERATION = 100;
	
	private static final int HASH_SALT_LENGTH = 4;	// number of random bytes of each hash
	private static final int HASH_ITERATION = 100;
	
	private CryptoUtil() {
	}
	
	/**
	 * Encrypts clear data using password.
	 * 
	 * @param password - password to encrypt the data.
	 * @param clearData - clear data to be encrypted.
	 * @return encrypted data as byte array.
	 * @throws Java cryptography exception.
	 */
	public static byte[] encrypt(byte[] password, byte[] clearData) throws Exception {
		byte[] data = addMagic(clearData);
		byte[] encryptedData = getAesCryptor().encrypt(password, data);
		Arrays.fill(data, (byte)0);
		return encryptedData;
	}

	/**
	 * Decrypts a subset of encrypted data using password.  Returns non-null if decryption is successful.
	 * 
	 * @param password - password to decrypt the data.
	 * @param encryptedData - data to be decrypted.
	 * @param offset - offset in encryptedData array.
	 * @param len - length after offset.
	 * @return decrypted data as byte array if successful, null if otherwise.
	 */
	public static byte[] decrypt(byte[] password, byte[] encryptedData, int offset, int len) {
		byte[] rc = null;
		try {
			rc = checkMagic(getAesCryptor().decrypt(password, encryptedData, offset, len));
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Decrypts byte array using password.  Returns non-null if decryption is successful.
	 * 
	 * @param password - password to decrypt the data.
	 * @param encryptedData - data to be decrypted.
	 * @return decrypted data as byte array if successful, null if otherwise.
	 */
	public static byte[] decrypt(byte[] password, byte[] encryptedData) {
		return decrypt(password, encryptedData, 0, encryptedData.length);
	}
	
	/**
	 * Encrypts clear data using password.
	 * 
	 * @param passwordStr - password to encrypt the data.
	 * @param clearData - clear data to be encrypted.
	 * @return encrypted data as hex string.
	 * @throws Java cryptography exception.
	 */
	public static String encryptToHex(String passwordStr, byte[] clearData) throws Exception {
		String rc;
		byte[] password = passwordStr.getBytes("UTF-16");
		byte[] data = addMagic(clearData);
		rc = getAesCryptor().encryptToHex(password, data);
		Arrays.fill(data, (byte)0);
		Arrays.fill(password, (byte)0);
		return rc;
	}

	/**
	 * Decrypts hex string using password.  Returns non-null if decryption is successful.
	 * 
	 * @param passwordStr - password to decrypt the data.
	 * @param hexEncyptedStr - encrypted data in hex string.
	 * @return decrypted data as byte array if successful, null if otherwise.
	 */
	public static byte[] decryptFromHex(String passwordStr, String hexEncyptedStr) {
		byte[] rc;
		try {
			byte[] password = passwordStr.getBytes("UTF-16");
			rc = checkMagic(getAesCryptor().decryptFromHex(password, hexEncyptedStr));
			Arrays.fill(password, (byte)0);
		} catch (Exception e) {
			rc = null;
		}
		return rc;
	}

	/**
	 * Encrypts clear data using password.
	 * 
	 * @param passwordStr - password to encrypt the data.
	 * @param clearStr - clear data, encoded as UTF-16 before encryption.
	 * @return encrypted data as hex string.
	 * @throws Java cryptography exception.
	 */
	public static String encryptStr(String passwordStr, String clearStr) throws Exception {
		return encryptToHex(passwordStr, clearStr.getBytes("UTF-16"));
	}
	
	/**
	 * Decrypts encrypted data using password.
	 * 
	 * @param passwordStr - password to decrypt the data.
	 * @param hexEncyptedStr - encrypted data in hex string.
	 * @return clear data decoded as UTF-16 if successful, null if otherwise.
	 */
	public static String decryptStr(String passwordStr, String hexEncyptedStr) throws Exception {
		String rc;
		byte[] plainData = decryptFromHex(passwordStr, hexEncyptedStr);
		if (plainData == null) {
			rc = null;
		} else {
			rc = new String(plainData, "UTF-16");
			Arrays.fill(plainData, (byte)0);
		}
		return rc;
	}
	
	private static byte[] addMagic(byte[] plainData) {
		byte[] data = new byte[MAGIC.length + plainData.length];
		System.arraycopy(MAGIC, 0, data, 0, MAGIC.length);
		System.arraycopy(plainData, 0, data, MAGIC.length, plainData.length);
		return data;
	}
	
	private static byte[] checkMagic(byte[] magicData) throws Exception {
		if (!ArrayUtil.equalBytes(MAGIC, 0, magicData, 0, MAGIC.length)) {
			Arrays.fill(magicData, (byte)0);
			throw new Exception("Decryption failed.");
		}

		byte[] plainData = new byte[magicData.length - MAGIC.length];
		System.arraycopy(magicData, MAGIC.length, plainData, 0, plainData.length);

		Arrays.fill(magicData, (byte)0);
		
		return plainData;
	}
	
	/**
	 * Computes password hash for storage and user password authentication.  The password hash consists of
	 * random salt and iterated secure hash of the salt, user name, and password.
	 * 
	 * @param user - user name
	 * @param password - input password data
	 * @return password hash string in format of: &lt;hex-salt&gt;:&lt;hex-hash-value&gt;
	 * @throws Java cryptography exception.
	 */
	public static String computePasswordHash(String user, String password) throws Exception {
		return computePasswordHash(user.getBytes("UTF-16"), password.getBytes("UTF-16"));
	}
	
	public static String computePasswordHash(byte[] user, byte[] password) throws Exception {
	    byte[] salt = new byte[HASH_SALT_LENGTH];
	    getSecureRandom().nextBytes(salt);
		
		return computePasswordHash(user, password, salt);
	}
	
	private static String computePasswordHash(byte[] user, byte[] password, byte[] salt) throws Exception {
	    MessageDigest digestObj = getMessageDigest();
	    
	    digestObj.reset();
		digestObj.update(salt);
	    digestObj.update(user);
	    
	    byte[] hash = digestObj.digest(password);
	    for (int i = 0; i < HASH_ITERATION; i++) {
			digestObj.reset();
			hash = digestObj.digest(hash);
		}		
	    
	    return HexUtil.bytes2hex(salt) + ":" + HexUtil.bytes2hex(hash);
	}
	
	/**
	 * Verifies user input password using stored password hash.
	 * 
	 * @param user - user name as hash input
	 * @param password - user input password
	 * @param passwordHashStr - stored password hash string
	 * @return true if password is verified, false if otherwise or exception is thrown.
	 */
	public static boolean verifyPassword(String user, String password, String passwordHashStr) {
		boolean rc;
		try {
			rc = verifyPassword(user.getBytes("UTF-16"), password.getBytes("UTF-16"), passwordHashStr);
		} catch (Exception e) {
			logger.warning("verifyPassword() failed.  " + e.toString());
			rc = false;
		} 
		return rc;
	}
	
	public static boolean verifyPassword(byte[] user, byte[] password, String passwordHashStr) {
		boolean rc = false;
		int saltIndex = passwordHashStr.indexOf(":");
		if (saltIndex > 0) {
			try {
				byte[] salt = HexUtil.hex2bytes(passwordHashStr.substring(0, saltIndex));
				String newHashStr = computePasswordHash(user, password, salt);
				rc = newHashStr.equals(passwordHashStr);
			} catch (Exception e) {
				logger.warning("verifyPasswordHash() failed.  " + e.toString());
			}
		}
		return rc;		
	}
	
	private static AesCryptor getAesCryptor() throws Exception {
		AesCryptor ac = (AesCryptor)TlsMap.get(TLS_AES_CRYPTOR);
		if (ac == null) {
			ac = new AesCryptor(ENC_SALT_LENGTH, ENC_ITERATION);
			TlsMap.put(TLS_AES_CRYPTOR, ac);
		}
	    return ac;
	}
	
	private static SecureRandom getSecureRandom() throws Exception {
		SecureRandom random = (SecureRandom)TlsMap.get(TLS_SECURE_RANDOM);
		if (random == null) {
			random = SecureRandom.getInstance(RNG_ALGORITHM);
			TlsMap.put(TLS_SECURE_RANDOM, random);
		}
	    return random;
	}
	
	private static MessageDigest getMessageDigest() throws Exception {
		MessageDigest digestObj = (MessageDigest)TlsMap.get(TLS_MESSAGE_DIGEST);
		if (digestObj == null) {
			digestObj = MessageDigest.getInstance(HASH_DIGEST_ALGORITHM);
			TlsMap.put(TLS_MESSAGE_DIGEST, digestObj);
		}
	    return digestObj;
	}
}
