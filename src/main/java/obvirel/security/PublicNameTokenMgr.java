package obvirel.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import obvirel.str.HexUtil;

/**
 * Makes and verifies tokens that vouch for a public name until an expiration time. A token holds
 * the key version (2 bytes), the expiration time in epoch ms (8 bytes) and an HMAC-SHA256, under
 * the secret, of those 10 bytes followed by the name's UTF-8 bytes. Its text forms are hex and
 * URL-safe Base64 without padding. The name itself is not in the token: the verifier gives it.
 */
public class PublicNameTokenMgr {
	private static final String MAC_ALGORITHM = "HmacSHA256";
	private static final int HEADER_LENGTH = 2 + 8;
	private static final int MAC_LENGTH = 32;

	private final short keyVersion;
	private final SecretKeySpec key;

	public PublicNameTokenMgr(short keyVersion, byte[] secret) {
		this.keyVersion = keyVersion;
		this.key = new SecretKeySpec(secret, MAC_ALGORITHM);
	}

	/**
	 * A token that does not expire.
	 */
	public String makeTokenHex(String publicName) throws GeneralSecurityException {
		return HexUtil.bytes2hex(makeToken(publicName, Long.MAX_VALUE));
	}

	/**
	 * A token that expires seconds from now; a negative value gives one already expired.
	 */
	public String makeTokenHex(String publicName, long seconds) throws GeneralSecurityException {
		return HexUtil.bytes2hex(makeToken(publicName, System.currentTimeMillis() + seconds * 1000L));
	}

	public String makeTokenBase64(String publicName) throws GeneralSecurityException {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(makeToken(publicName, Long.MAX_VALUE));
	}

	public String makeTokenBase64(String publicName, long seconds) throws GeneralSecurityException {
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(makeToken(publicName, System.currentTimeMillis() + seconds * 1000L));
	}

	/**
	 * Returns when token is a valid, unexpired token of publicName under this secret; throws
	 * otherwise.
	 */
	public void verifyTokenHex(String publicName, String token) throws GeneralSecurityException {
		verifyToken(publicName, HexUtil.hex2bytes(token));
	}

	public void verifyTokenBase64(String publicName, String token) throws GeneralSecurityException {
		verifyToken(publicName, Base64.getUrlDecoder().decode(token));
	}

	private byte[] makeToken(String publicName, long expirationTime) throws GeneralSecurityException {
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + MAC_LENGTH);
		buffer.putShort(keyVersion).putLong(expirationTime);
		buffer.put(mac(buffer.array(), publicName));
		return buffer.array();
	}

	private void verifyToken(String publicName, byte[] token) throws GeneralSecurityException {
		if (token.length != HEADER_LENGTH + MAC_LENGTH)
			throw new GeneralSecurityException("Invalid token length: " + token.length);
		ByteBuffer buffer = ByteBuffer.wrap(token);
		short version = buffer.getShort();
		long expirationTime = buffer.getLong();
		if (version != keyVersion)
			throw new GeneralSecurityException("Unknown key version: " + version);
		byte[] expected = mac(token, publicName);
		byte[] actual = new byte[MAC_LENGTH];
		buffer.get(actual);
		if (!MessageDigest.isEqual(expected, actual))
			throw new GeneralSecurityException("Token does not match the name.");
		if (expirationTime < System.currentTimeMillis())
			throw new GeneralSecurityException("Token expired.");
	}

	// The MAC of the token's first HEADER_LENGTH bytes and the name.
	private byte[] mac(byte[] token, String publicName) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(MAC_ALGORITHM);
		mac.init(key);
		mac.update(token, 0, HEADER_LENGTH);
		return mac.doFinal(publicName.getBytes(StandardCharsets.UTF_8));
	}
}
