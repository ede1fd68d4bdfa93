/*
 * Checks StrUtil.vector2strings and BaseXUtil. vector2strings must keep size and element order.
 * The BaseXUtil cases encode a BigInteger to a string and decode it back, passing when the value
 * survives the round trip. The round trips use explicit alphabets of two and four characters and
 * the fixed encode62 and encode58 pairs, while the UUID helpers are only printed.
 */
package obvirel.utest;

import java.math.BigInteger;
import java.util.UUID;
import java.util.Vector;

import junit.framework.TestCase;

import obvirel.str.BaseXUtil;
import obvirel.str.StrUtil;

public class StrTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}
	
	public void test_vector2strings() {
		Vector<String> vector = new Vector<String>();
		vector.add("abc");
		vector.add("xyz");
		vector.add("this is a test");
		String strs[] = StrUtil.vector2strings(vector);
		int i=0;
		assertTrue( strs.length == vector.size() );
		// i steps along with the vector, so the array must hold the same strings in the same
		// positions.
		for (String obj : vector) {
			assertTrue( strs[i++].equals(obj) );
		}
	}
	
	public void test_BaseXUtil() {
		// Every value goes back through decode with this same alphabet, so encode and decode must
		// agree on how its characters map to digits.
		String alphabets = "01";
		System.out.println("alphabets: "+alphabets);
		
		BigInteger int0=BigInteger.valueOf(8);
		String str1=BaseXUtil.encode(int0,alphabets);
		BigInteger int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"    "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(32);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(64);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		// 254 to 257 sit on either side of 256 = 2^8, where the binary form of the value grows
		// from eight to nine digits, so the point where a digit is added is covered.
		int0=BigInteger.valueOf(254);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(255);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(256);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(257);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		
		alphabets = "0123";
		System.out.println("alphabets: "+alphabets);
		
		int0=BigInteger.valueOf(8L);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );
		
		// Same size as "0123" but different characters, so a pass needs encode and decode to work
		// from the alphabet passed in rather than from the characters' own digit values.
		alphabets = "ABCD";
		System.out.println("alphabets: "+alphabets);		
		int0=BigInteger.valueOf(8L);
		str1=BaseXUtil.encode(int0,alphabets);
		int1=BaseXUtil.decode(str1,alphabets);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );
		
		// This 62-character string is only printed; encode62 and decode62 take no alphabet
		// argument.
		alphabets = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		System.out.println("alphabets: "+alphabets);
		int0=BigInteger.valueOf(8);
		str1=BaseXUtil.encode62(int0);
		int1=BaseXUtil.decode62(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(1000);
		str1=BaseXUtil.encode62(int0);
		int1=BaseXUtil.decode62(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(1024);
		str1=BaseXUtil.encode62(int0);
		int1=BaseXUtil.decode62(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		
		// Also only printed: 58 characters, leaving out 0, 1, O and l; encode58 and decode58 take
		// no alphabet.
		alphabets = "23456789ABCDEFGHIJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
		System.out.println("alphabets: "+alphabets);
		
		int0=BigInteger.valueOf(8);
		str1=BaseXUtil.encode58(int0);
		int1=BaseXUtil.decode58(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(1000);
		str1=BaseXUtil.encode58(int0);
		int1=BaseXUtil.decode58(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );

		int0=BigInteger.valueOf(1024);
		str1=BaseXUtil.encode58(int0);
		int1=BaseXUtil.decode58(str1);
		System.out.println(str1+"  "+int0+"="+int1);
		assertEquals( int0, int1 );
		
		
	}
	public void test_BaseXUtil2() {
		UUID uuid = UUID.randomUUID();
		// Nothing is asserted: the test passes unless the conversion throws, and it prints the
		// result beside the UUID for inspection.
		String str1=BaseXUtil.uuidToBase58(uuid);
		System.out.println(str1+"    "+uuid);
	}
	public void test_BaseXUtil3() {
		// Five calls each to uuid16 and uuid8 only print their results; neither their length nor
		// their uniqueness is checked.
		System.out.println(BaseXUtil.uuid16());
		System.out.println(BaseXUtil.uuid16());
		System.out.println(BaseXUtil.uuid16());
		System.out.println(BaseXUtil.uuid16());
		System.out.println(BaseXUtil.uuid16());
		
		
		System.out.println(BaseXUtil.uuid8());
		System.out.println(BaseXUtil.uuid8());
		System.out.println(BaseXUtil.uuid8());
		System.out.println(BaseXUtil.uuid8());
		System.out.println(BaseXUtil.uuid8());
		
	}
	
	public void test1() {
		assertEquals( 1, 1 );
		assertEquals( "abc", "abc" );
		assertTrue( true );
		assertFalse( false );
	}
	
	public void test2() throws Exception {
		return;
	}
	
	public static void main( String argv[] ) {
		TestUtil.runTests( StrTest.class );
	}	
}
