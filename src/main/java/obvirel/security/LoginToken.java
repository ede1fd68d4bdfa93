package obvirel.security;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import obvirel.str.HexUtil;

/**
 * A login of a user: the user id, the expiration time and the last activity time (epoch ms). Its
 * encrypted string form is hex of the three longs encrypted by CryptoUtil under a key made at
 * random when this class loads, so a token reads back only in the process that made it.
 */
public class LoginToken {
	private static final int DATA_LENGTH = 3 * 8;
	private static final String KEY = makeKey();

	private long userId;
	private long expirationTime;
	private long lastActivityTime;

	private static String makeKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return HexUtil.bytes2hex(key);
	}

	public LoginToken(long userId, long secondsToExpiration) {
		this.userId = userId;
		this.lastActivityTime = System.currentTimeMillis();
		this.expirationTime = lastActivityTime + secondsToExpiration * 1000L;
	}

	/**
	 * Reads a token from toEncryptedString()'s form. Throws when encryptedStr was not made that way.
	 */
	public LoginToken(String encryptedStr) throws Exception {
		byte[] data = CryptoUtil.decryptFromHex(KEY, encryptedStr);
		if (data == null || data.length != DATA_LENGTH)
			throw new Exception("Invalid login token.");
		ByteBuffer buffer = ByteBuffer.wrap(data);
		userId = buffer.getLong();
		expirationTime = buffer.getLong();
		lastActivityTime = buffer.getLong();
	}

	public LoginToken(LoginToken b) {
		userId = b.userId;
		expirationTime = b.expirationTime;
		lastActivityTime = b.lastActivityTime;
	}

	public String toEncryptedString() throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH);
		buffer.putLong(userId).putLong(expirationTime).putLong(lastActivityTime);
		return CryptoUtil.encryptToHex(KEY, buffer.array());
	}

	public long getUserId() {
		return userId;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	public void updateLastActivityTime() {
		lastActivityTime = System.currentTimeMillis();
	}

	public String toString() {
		return "LoginToken[userId=" + userId + ", expirationTime=" + expirationTime
				+ ", lastActivityTime=" + lastActivityTime + "]";
	}
}
