/*
 * Checks CommandLine parsing with one boolean, integer, float and string option made fresh in
 * setUp. One test covers normal parsing, where options stop at the first plain word or at "--" and
 * the rest is returned untouched. The other checks that each kind of bad input raises its own
 * exception type.
 */
package obvirel.utest;

import java.util.Arrays;

import junit.framework.TestCase;

import obvirel.cmdline.BooleanArgument;
import obvirel.cmdline.CommandLine;
import obvirel.cmdline.FloatArgument;
import obvirel.cmdline.IntegerArgument;
import obvirel.cmdline.InvalidValueException;
import obvirel.cmdline.MissingArgumentValueException;
import obvirel.cmdline.StringArgument;
import obvirel.cmdline.UnknownArgumentException;

public class CommandLineTest extends TestCase {
	private CommandLine cl;
	private BooleanArgument b;
	private IntegerArgument i;
	private FloatArgument f;
	private StringArgument s;

	protected void setUp() {
		cl = new CommandLine();
		b = cl.addBooleanArgument("b");
		i = cl.addIntegerArgument("i");
		f = cl.addFloatArgument("f");
		s = cl.addStringArgument("s");
	}
	protected void tearDown() {
	}

	// Options are parsed up to the first plain word; the rest comes back as it was.
	public void test_processArguments() throws Exception {
		String[] rest = cl.processArguments(new String[] {"-b", "-i", "5", "-f", "1.5", "-s", "x y", "file", "-b"});
		assertEquals(Arrays.asList("file", "-b"), Arrays.asList(rest));
		assertTrue(b.getValue());
		assertEquals(5, i.getValue());
		assertEquals(1.5f, f.getValue());
		assertEquals("x y", s.getValue());
		// A second setUp gives a new CommandLine and arguments, so values from the first parse
		// cannot leak into the second.
		setUp();
		rest = cl.processArguments(new String[] {"-b", "--", "-i", "5"});
		assertEquals(Arrays.asList("-i", "5"), Arrays.asList(rest));
		// After "--", "-i" is returned as a plain word, so the integer option stays unset.
		assertFalse(i.isSet());
	}

	public void test_badArguments() throws Exception {
		try {
			cl.processArguments(new String[] {"-q"});
			fail("-q");
		} catch (UnknownArgumentException e) {
		}
		try {
			cl.processArguments(new String[] {"-i"});
			fail("-i without value");
		} catch (MissingArgumentValueException e) {
		}
		try {
			// A value that starts with "-" is taken as the next option, so "-5" leaves -i without
			// a value.
			cl.processArguments(new String[] {"-i", "-5"});
			fail("-i followed by an option");
		} catch (MissingArgumentValueException e) {
		}
		try {
			cl.processArguments(new String[] {"-i", "five"});
			fail("-i five");
		} catch (InvalidValueException e) {
		}
	}

	public static void main(String argv[]) {
		TestUtil.runTests(CommandLineTest.class);
	}
}
