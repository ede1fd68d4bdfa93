/*
 * Writes a multi-line sample file under /tmp and hands it, a target file and a two-entry map to
 * FileUtil.replaceStrs; the remaining methods are trivial placeholders.
 */
package obvirel.utest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import obvirel.io.FileUtil;

public class FileTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void test_replaceStrs() throws Exception
    {
        File from = new File("/tmp/filetest_from.txt");
        File to = new File("/tmp/filetest_to.txt");
        Map<String, String> strMap = new HashMap<String, String>();
        strMap.put("123", "456");
        strMap.put("abc", "xx");

        FileUtil.writeStr(from, "abc\nabc\nabc_test\ntest_abc\ntest_abc_test\ntest_abc_abc_test\n123abc\n");
        // No assertion follows, so the test passes whenever writing the file and the replaceStrs
        // call both return without throwing.
        FileUtil.replaceStrs(from, to, strMap);
    }

    public void test1()
    {
        assertEquals(1, 1);
        assertEquals("abc", "abc");
        assertTrue(true);
    }

    public void test2() throws Exception
    {

    }

    public static void main(String[] argv)
    {
        TestUtil.runTests(FileTest.class);
    }
}
