/*
 * Pins down string, encoding and small utility rules: zero padding of digit runs, last-part
 * splitting, quote-aware tokenizing, hex conversion, base-X encoding and UUID forms, MD5, refusal
 * of malformed login tokens, and the output of DumpUtil and Runner. Each test builds its inputs
 * inline and needs no setup.
 */
package obvirel.utest;

import java.math.BigInteger;
import java.util.UUID;

import junit.framework.TestCase;

import obvirel.security.CryptoUtil;
import obvirel.security.LoginToken;
import obvirel.str.BaseXUtil;
import obvirel.str.EncodeUtil;
import obvirel.str.HexUtil;
import obvirel.str.StrUtil;
import obvirel.str.TokenizerEx;
import obvirel.sys.DumpUtil;
import obvirel.sys.Runner;

public class StrRulesTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}

	// Text between digit runs stays, whatever its length; runs are padded to padLen.
	public void test_padNumberLeading0() {
		// Each digit run pads separately: 1 and 2 become 001 and 002.
		assertEquals("v001.002", StrUtil.padNumberLeading0("v1.2", 3));
		// 12 pads to 0012, while 12345 is longer than 4 and stays whole, not cut.
		assertEquals("ab0012cd12345", StrUtil.padNumberLeading0("ab12cd12345", 4));
		assertEquals("a001 b022", StrUtil.padNumberLeading0Blank("a1 b22", 3));
		// The Blank variant also turns the tab into a single space.
		assertEquals("x 01", StrUtil.padNumberLeading0Blank("x\t1", 2));
	}

	public void test_lastPart() {
		// parseLastPart returns the text after the last separator and trimLastPart the text before
		// it; with no separator present trimLastPart returns the input whole.
		assertEquals("c", StrUtil.parseLastPart("a::b::c", "::"));
		assertEquals("a::b", StrUtil.trimLastPart("a::b::c", "::"));
		assertEquals("c", StrUtil.parseLastPart("a.b.c"));
		assertEquals("a.b", StrUtil.trimLastPart("a.b.c", "."));
		assertEquals("abc", StrUtil.trimLastPart("abc", "::"));
	}

	public void test_tokenizer() {
		// Empty tokens between adjacent commas are kept, and a comma inside quotes does not split,
		// with the quotes kept in the token.
		TokenizerEx tokens = new TokenizerEx("a,,\"b,c\"", ",", false);
		StringBuilder sb = new StringBuilder();
		while (tokens.hasMoreTokens())
			sb.append('[').append(tokens.nextToken()).append(']');
		assertEquals("[a][][\"b,c\"]", sb.toString());
		// A lone quote at the end is an unclosed quote.
		tokens = new TokenizerEx("a \"");
		// With the one-argument constructor, a and the lone quote come out as separate tokens.
		assertEquals("a", tokens.nextToken());
		assertEquals("\"", tokens.nextToken());
		assertFalse(tokens.hasMoreTokens());
	}

	public void test_hex() {
		assertEquals("00ff10", HexUtil.bytes2hex(new byte[] {0, -1, 16}));
		assertEquals(-1, HexUtil.hex2bytes("FF")[0]);
		assertEquals("h\u00e9", HexUtil.hex2str(HexUtil.str2hex("h\u00e9")));
		// abc has an odd length and zz has no hex digits; both must throw
		// IllegalArgumentException.
		for (String bad : new String[] {"abc", "zz"}) {
			try {
				HexUtil.hex2bytes(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void test_baseX() {
		// Zero encodes to the first alphabet character rather than to an empty string.
		assertEquals("0", BaseXUtil.encode(BigInteger.ZERO, "01"));
		assertEquals("GW", BaseXUtil.encode62(BigInteger.valueOf(1024)));
		assertEquals("JG", BaseXUtil.encode58(BigInteger.valueOf(1000)));
		UUID uuid = new UUID(-1L, -1L);
		String str = BaseXUtil.uuidToBase58(uuid);
		// The all-ones UUID is 2^128 - 1, so the base-58 form must carry the full 128 bits through
		// a decode.
		assertEquals(BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE), BaseXUtil.decode58(str));
		assertEquals("2222222222222222222223", BaseXUtil.uuidToBase58(new UUID(0, 1)));
		assertEquals(8, BaseXUtil.uuid8().length());
		// Two calls give different values.
		assertFalse(BaseXUtil.uuid16().equals(BaseXUtil.uuid16()));
		try {
			BaseXUtil.decode58("0");
			fail("0 is not in the base-58 alphabet");
		} catch (IllegalArgumentException e) {
		}
		try {
			// Negative numbers are refused rather than encoded.
			BaseXUtil.encode62(BigInteger.valueOf(-1));
			fail("negative");
		} catch (IllegalArgumentException e) {
		}
	}

	public void test_md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncodeUtil.md5("abc"));
	}

	public void test_loginTokenRejected() throws Exception {
		// Text that is not hex, a hex string of only two bytes, and a 24-byte block encrypted
		// under a different key must each make the constructor throw.
		for (String bad : new String[] {"zz", "00ff", CryptoUtil.encryptToHex("other key", new byte[24])}) {
			try {
				new LoginToken(bad);
				fail(bad);
			} catch (Exception e) {
			}
		}
	}

	public void test_dumpAndRunner() {
		// Customer's fields print as name=value inside braces, with null and 0 for unset fields.
		assertEquals("Customer{address=null, id=0, mdate=null, name=null}", DumpUtil.toStr(new Customer()));
		// dumpToStr joins with comma and space, and prints null as null.
		assertEquals("1, null, a", StrUtil.dumpToStr(new Object[] {1, null, "a"}));
		try {
			// A missing method surfaces as a RuntimeException whose cause is
			// NoSuchMethodException.
			new Runner("abc", "noSuchMethod").run();
			fail("noSuchMethod");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
	}

	public static void main(String argv[]) {
		TestUtil.runTests(StrRulesTest.class);
	}
}
