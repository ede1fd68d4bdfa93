/*
 * Exercises string helpers and CfgUtil configuration loading mostly by printing results rather
 * than asserting them. Only test_1 carries the JUnit 3 "test" prefix, so it is the only method a
 * TestCase runner picks up; the xxtest methods run only when called directly. Those build an
 * appinstance configuration, either in memory, from system properties or from a file URL, pass it
 * with a properties directory to CfgUtil.loadProperties, then print looked-up values and the
 * results of $(...) substitution. Each catches Exception and prints the stack trace, so a load
 * failure shows up as output, not as a test failure.
 */
package obvirel.utest;

import java.io.File;

import junit.framework.TestCase;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

import obvirel.str.BaseXUtil;
import obvirel.str.EncodeUtil;
import obvirel.sys.CfgUtil;

public class CfgTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void test_1()
    {
        String fileName = "%2Fabc";
        // replaceAll takes a regular expression, but %2F holds no special characters, so "%2Fabc"
        // becomes "#abc".
        fileName = fileName.replaceAll("%2F", "#");
        System.out.println(fileName);

        // md5 is called twice, once to print the value and once for its length; nothing is
        // asserted.
        System.out.println(EncodeUtil.md5("abc"));
        System.out.println(EncodeUtil.md5("abc").length());

        // The length printed next comes from a separate call to uuid8, not from the value printed
        // here.
        System.out.println(BaseXUtil.uuid8());
        System.out.println(BaseXUtil.uuid8().length());
    }

    /**
     * Reads from the relative path "obvirel/utest/properties", so the result depends on the working
     * directory.
     */
    public void xxtest_cfg()
    {
        System.out.println("Run test_cfg");
        try
        {
            PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();

            // The two loads differ only in apptype, first "st" and then the comma-separated
            // "rt,st", so comparing the two printed test1 values shows the effect of a list-valued
            // apptype.
            appinstanceCfg.setProperty("apptype", "st");
            appinstanceCfg.setProperty("farm", "frm1");
            Configuration cfg = CfgUtil.loadProperties(appinstanceCfg,
                "obvirel/utest/properties");

            System.out.println(cfg.getString("test1"));

            appinstanceCfg.setProperty("apptype", "rt,st");
            appinstanceCfg.setProperty("farm", "frm1");
            cfg = CfgUtil.loadProperties(appinstanceCfg,
                "obvirel/utest/properties");
            System.out.println(cfg.getString("test1"));

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    // apptype and farm taken from system properties
    public void xxtest_env_apptype_farm()
    {
        System.out.println("Run test_cfg");
        try
        {
            // appinstanceCfg stays empty; apptype and farm come from JVM system properties
            // instead, and those stay set for the rest of the JVM run after this method returns.
            PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();

            System.setProperty("apptype", "st");
            System.setProperty("farm", "frm1");
            Configuration cfg = CfgUtil.loadProperties(appinstanceCfg,
                "obvirel/utest/properties");
            System.out.println(cfg.getString("test1"));

            System.setProperty("apptype", "rt,st");
            System.setProperty("farm", "frm1");
            cfg = CfgUtil.loadProperties(appinstanceCfg,
                "obvirel/utest/properties");
            System.out.println(cfg.getString("test1"));

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    // load file from URL
    public void xxtest_cfgUrl()
    {
        System.out.println("Run test_cfgUrl");
        try
        {
            // A relative path, so the file URL built from it is resolved against the working
            // directory.
            String appinstanceFilename = "obvirel/utest/properties/appinstance.properties";
            Configuration cfg = CfgUtil.loadProperties((new File(appinstanceFilename)).toURL(),
                                                        "obvirel/utest/properties");
            System.out.println(cfg.getString("test1"));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    // substitution
    // $(var)       replace from other property
    // $(env.var)   replace from environment variable
    public void xxtest_substitution()
    {
        System.out.println("Run test_substitution");
        try
        {
            PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();

            appinstanceCfg.setProperty("apptype", "st");
            appinstanceCfg.setProperty("farm", "frm1");
            Configuration cfg = CfgUtil.loadProperties(appinstanceCfg,
                "obvirel/utest/properties");

            // Keys differing only in case show whether lookup is case-sensitive, and subvar4
            // through subvar7 hold values that themselves contain $(subvar1) in leading, trailing
            // and whole-value positions.
            cfg.setProperty("subvar1", "subvalue1");
            cfg.setProperty("Subvar2", "subvalue2");
            cfg.setProperty("SUBVAR3", "subvalue3");
            cfg.setProperty("subvar4", "$(subvar1) subvalue4");
            cfg.setProperty("subvar5", "$(subvar1)");
            cfg.setProperty("subvar6", "abc $(subvar1)");
            cfg.setProperty("subvar7", "$(subvar1) abc");
            // The env. prefix draws from environment variables; NOT_EXISTED is a name that is not
            // expected to be set, to show how a missing variable resolves.
            cfg.setProperty("subenv1", "$(env.JAVA_HOME) is from env.");
            cfg.setProperty("javahome", "$(env.JAVA_HOME)");
            cfg.setProperty("nonenv", "$(env.NOT_EXISTED)");

            // substituting from the variables on which the configuration is based.
            System.out.println(CfgUtil.resolveVariable("xyz", cfg));
            System.out.println(CfgUtil.resolveVariable("subvar1 has $(subvar1)", cfg));
            System.out.println(CfgUtil.resolveVariable("Subvar2 has $(Subvar2)", cfg));
            System.out.println(CfgUtil.resolveVariable("$(SUBVAR3) is in SUBVAR3", cfg));
            // This input has no $( marker at all, only a stray closing parenthesis.
            System.out.println(CfgUtil.resolveVariable("SUBVAR3 has subvar4)", cfg));
            System.out.println(CfgUtil.resolveVariable("subvar5 has $(subvar5)", cfg));
            System.out.println(CfgUtil.resolveVariable("subvar6 has $(subvar6)", cfg));
            System.out.println(CfgUtil.resolveVariable("subvar7 has $(subvar7)", cfg));
            System.out.println("\n");

            // with syntax error
            System.out.println(CfgUtil.resolveVariable("$(subvar1", cfg));        // syntax error, leave as it is
            System.out.println(CfgUtil.resolveVariable("$(notfound)", cfg));      // no variable, leave as it is
            System.out.println(CfgUtil.resolveVariable("$notfound)", cfg));       // syntax error, no opening parenthesis
            System.out.println(CfgUtil.resolveVariable("xyz $(subvar1)", cfg));   // substitution at the end
            System.out.println(CfgUtil.resolveVariable("$(subvar1) xyz", cfg));
            // subvar5 holds $(subvar1), so the printout shows whether a substituted value is
            // itself resolved in turn.
            System.out.println(CfgUtil.resolveVariable("abc $(subvar5) xyz", cfg));

            // original usage
            System.out.println(CfgUtil.getVariableString(cfg, "subvar4"));

            System.out.println("\nEnv substitution tests");
            System.out.println("subenv1 has " + CfgUtil.getVariableString(cfg, "subenv1"));
            System.out.println("javahome has " + CfgUtil.getVariableString(cfg, "javahome"));
            // The pipes around the value make an empty result visible in the output.
            System.out.println("nonenv has |" + CfgUtil.getVariableString(cfg, "nonenv") + "|");

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    public static void main(String[] argv)
    {
        // Passes this class to TestUtil.runTests so the tests can be started from main.
        TestUtil.runTests(CfgTest.class);
    }
}
