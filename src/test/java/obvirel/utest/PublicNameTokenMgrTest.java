/*
 * Checks token creation and verification in PublicNameTokenMgr in two encodings, hex and base64,
 * with each scenario written once per encoding. Each test builds its own manager from a short
 * value and a byte-array key, makes a token for a name and hands it to the matching verify method.
 * A round trip passes when verify simply returns. The rejection cases pass only when verify
 * throws.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.security.PublicNameTokenMgr;

public class PublicNameTokenMgrTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}
	
	public void test_match_hex() throws Exception {
		// Success here means verifyTokenHex returned without throwing; no return value is checked.
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		String tokenStr = mgr.makeTokenHex(publicName);
		System.out.println(publicName+" => "+tokenStr+" len:"+tokenStr.length());
		mgr.verifyTokenHex(publicName, tokenStr);
	}

	public void test_match_base64() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		String tokenStr = mgr.makeTokenBase64(publicName);
		System.out.println(publicName+" => "+tokenStr+" len:"+tokenStr.length());
		mgr.verifyTokenBase64(publicName, tokenStr);
	}

	public void test_mismatch_hex() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		String publicName2 = "12345";
		String tokenStr = mgr.makeTokenHex(publicName2);
		try {
			mgr.verifyTokenHex(publicName, tokenStr);
			// assertTrue(false) throws AssertionFailedError, which is an Error and not an
			// Exception, so the catch below does not swallow it; the test fails exactly when a
			// token made for "12345" is accepted for "foobar".
			assertTrue(false);
		} catch (Exception e) {
		}
	}

	public void test_mismatch_base64() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		String publicName2 = "12345";
		String tokenStr = mgr.makeTokenBase64(publicName2);
		try {
			mgr.verifyTokenBase64(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_invalid_token_hex() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		// Contains letters outside 0-9 and a-f, so it cannot be hex; the test only needs verify to
		// throw, whether while decoding or while checking.
		String tokenStr = "bullshitdata";
		try {
			mgr.verifyTokenHex(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_invalid_token_base64() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		// The same text goes to the base64 verifier, which must reject it as a token whether or
		// not it decodes.
		String tokenStr = "bullshitdata";
		try {
			mgr.verifyTokenBase64(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_different_passwords_hex() throws Exception {
		PublicNameTokenMgr mgr1 = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		// Same short value but different key bytes: a token from mgr1 must fail under mgr2, which
		// shows the key takes part in the check.
		PublicNameTokenMgr mgr2 = new PublicNameTokenMgr((short)1, new byte[] {4,5,6} );
		String publicName = "foobar";
		String tokenStr = mgr1.makeTokenHex(publicName);
		try {
			mgr2.verifyTokenHex(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_different_passwords_base64() throws Exception {
		PublicNameTokenMgr mgr1 = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		PublicNameTokenMgr mgr2 = new PublicNameTokenMgr((short)1, new byte[] {4,5,6} );
		String publicName = "foobar";
		String tokenStr = mgr1.makeTokenBase64(publicName);
		try {
			mgr2.verifyTokenBase64(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_expiration_hex() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		// The extra -1L argument is the only difference from test_match_hex, so the rejection that
		// follows comes from that value alone.
		String tokenStr = mgr.makeTokenHex(publicName, -1L);
		System.out.println(publicName+" => "+tokenStr+" len:"+tokenStr.length());
		try {
			mgr.verifyTokenHex(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_expiration_base64() throws Exception {
		PublicNameTokenMgr mgr = new PublicNameTokenMgr((short)1, new byte[] {1,2,3} );
		String publicName = "foobar";
		// As in the hex case, -1L is the only change from the matching round trip, and verify must
		// now throw.
		String tokenStr = mgr.makeTokenBase64(publicName, -1L);
		System.out.println(publicName+" => "+tokenStr+" len:"+tokenStr.length());
		try {
			mgr.verifyTokenBase64(publicName, tokenStr);
			assertTrue(false);
		} catch (Exception e) {
		}
	}
	public void test_dummy() { assertTrue(true); }
	
	public static void main( String argv[] ) {
		TestUtil.runTests( PublicNameTokenMgrTest.class );
	}
}
