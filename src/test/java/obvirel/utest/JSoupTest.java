/*
 * Parses a saved HTML file from /temp with jsoup and prints tag names with absolute URLs taken
 * from link href and src attributes; the results are printed, not asserted.
 */
package obvirel.utest;

import java.io.File;

import junit.framework.TestCase;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JSoupTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void test_parse1() throws Exception
    {
        // The third argument is the base URI that the abs: attribute prefix resolves relative
        // links against; the parse throws IOException if the file is missing.
        final Document doc = Jsoup.parse(new File("/temp/reddit2.html"), "UTF-8", "http://example.com/a/b/c/");
        doc.select("a[href]");
        for (final Element elm : doc.select("link[href]"))
        {
            System.out.println(elm.tagName() + ": " + elm.attr("abs:href"));
        }
    }

    public void test_parse2() throws Exception
    {
        final Document doc = Jsoup.parse(new File("/temp/reddit2.html"), "UTF-8", "http://example.com/");
        final Elements links = doc.select("[src]");
        for (final Element elm : links)
        {
            System.out.println(elm.tagName() + ": " + elm.attr("abs:src"));
        }
    }

    /**
     * JUnit 3 runs only public methods whose names start with test, so this method runs only when
     * called directly.
     */
    public void xxtest_parse3() throws Exception
    {
        final Document doc = Jsoup.parse(new File("/temp/reddit2.html"), "UTF-8", "http://example.com/");
        final Elements links = doc.select("link[href]");
        for (final Element elm : links)
        {
            System.out.println(elm.attr("abs:href"));
        }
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
        TestUtil.runTests(JSoupTest.class);
    }
}
