/*
 * Builds one layered Commons Configuration from an application-instance properties file plus
 * classpath property files chosen by the apptype and farm values, and offers helpers to read,
 * check and expand $(...) variables in property strings. The filename and URL entry points both go
 * through loadAppInstanceProperties and then buildAllAppProperties. buildAllAppProperties stacks
 * the layers in a CompositeConfiguration, where a layer added earlier wins for any key it defines.
 */
package obvirel.sys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.LogFactory;

import obvirel.str.StrUtil;

public class CfgUtil
{
  private static org.apache.commons.logging.Log log = LogFactory.getLog(CfgUtil.class);

  public static Configuration loadProperties(String appinstanceFilename, String appPropertyPackagePath)
          throws Exception
  {
    // A null filename becomes a null URL, which later yields an empty instance configuration
    // rather than an error.
    return loadProperties(appinstanceFilename != null ? new File(appinstanceFilename).toURL() : null,
            appPropertyPackagePath);
  }

  public static Configuration loadProperties(URL appinstanceUrl, String appPropertyPackagePath)
          throws Exception
  {
    Configuration pcfg;
    pcfg = loadAppInstanceProperties(appinstanceUrl);
    pcfg = loadProperties(pcfg, appPropertyPackagePath);
    return pcfg;
  }

  public static Configuration loadProperties(Configuration appinstanceCfg, String appPropertyPackagePath)
          throws Exception
  {
    return buildAllAppProperties(appinstanceCfg, appPropertyPackagePath);
  }

  private static Configuration buildAllAppProperties(Configuration appinstanceCfg, String appPropertyPackagePath)
          throws Exception
  {
    // append properties from specific package and generic properties
    CompositeConfiguration ccfg = new CompositeConfiguration();

    // a system property, else the environment, overwrites application instance specific properties
    String apptypeEnv = System.getProperty("apptype", System.getenv().get("apptype"));
    String farmEnv = System.getProperty("farm", System.getenv().get("farm"));

    // System property or environment values replace any value read from the instance file.
    if (apptypeEnv != null) // has environment var, count it as instance specific property
      appinstanceCfg.setProperty("apptype", apptypeEnv);
    if (farmEnv != null) // has environment var, count it as instance specific property
      appinstanceCfg.setProperty("farm", farmEnv);

    // apptype may list several types; each gets its own files below. A missing key gives an empty
    // array, not null.
    String apptypeList[] = appinstanceCfg.getStringArray("apptype");
    String farm = appinstanceCfg.getString("farm");

    // The instance file, system properties and environment together must supply both apptype and
    // farm, or loading stops with an exception.
    if (apptypeList == null || apptypeList.length == 0)
      throw new Exception ("Missing apptype property in appinstance.properties or in environment variables");
    if (farm == null)
      throw new Exception ("Missing farm property in appinstance.properties or in environment variables");

    log.info("App types: " + StrUtil.toString(apptypeList));
    log.info("Farm: " + farm);

    if (appinstanceCfg != null)
      ccfg.addConfiguration(appinstanceCfg);

    // more specific properties are added first so they take precedence
    for (String at : apptypeList)
    {
      // With farm prod and apptype values web and batch, the lookup order is farm.prod.web,
      // farm.prod.batch, farm.prod, app.web, app.batch, then app.base, each ending in .properties,
      // all below the instance values.
      addAppProperties (ccfg, appPropertyPackagePath, "farm."+farm+"."+at+".properties");
    }

    addAppProperties (ccfg, appPropertyPackagePath, "farm."+farm+".properties");

    for (String at : apptypeList)
        addAppProperties (ccfg, appPropertyPackagePath, "app."+at+".properties");

    addAppProperties (ccfg, appPropertyPackagePath, "app.base.properties");

    return ccfg;
  }

  private static void addAppProperties(CompositeConfiguration ccfg, String appPropertyPackagePath, String propertyFilename) throws Exception
  {
    // Resources are looked up under the package path: conf and farm.prod.properties give
    // conf/farm.prod.properties. A missing one is only logged and adds no layer.
    String resUrl = appPropertyPackagePath + "/" + propertyFilename;
    URL url = getResourceUrl(resUrl);
    if (url == null)
    {
      log.info (resUrl + " is not found.");
    }
    else
    {
      PropertiesConfiguration pcfg = new PropertiesConfiguration();
      pcfg.load(url);
      ccfg.addConfiguration(pcfg);
      log.info(resUrl + " is loaded.");
    }
  }

  private static Configuration loadAppInstanceProperties (URL appinstanceUrl)
  {
    //appInstanceCfg application instance specific properties
    PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();
    try
    {
      // load() takes no null URL; no instance file is handled as one not found.
      if (appinstanceUrl == null)
        throw new ConfigurationException("No AppInstance file.");
      appinstanceCfg.load(appinstanceUrl);
      log.info ("AppInstance " + appinstanceUrl + " is loaded.");
    }
    catch (ConfigurationException e)
    {
      log.info("AppInstance " + appinstanceUrl + " is not found.  No app instance specific properties are used.");
      // Any load failure yields a fresh empty configuration, so this method never returns null and
      // the later setProperty calls on it work.
      appinstanceCfg = new PropertiesConfiguration();
    }
    return appinstanceCfg;
  }

  public static String savePropertiesToString (PropertiesConfiguration pcfg) throws Exception
  {
    StringWriter swriter = new StringWriter();
    BufferedWriter writer = new BufferedWriter(swriter);
    pcfg.save(writer);
    // Closing the BufferedWriter flushes it into the StringWriter; reading before that could miss
    // buffered text.
    writer.close();
    return swriter.toString();
  }

  public static URL getResourceUrl (String resUrl)
  {
    // The context class loader is tried first; if it finds nothing, Class.getResource on Object is
    // used, which treats a name without a leading slash as relative to Object's package.
    URL url = Thread.currentThread().getContextClassLoader().getResource(resUrl);
    if (url == null)
    {
      url = Object.class.getResource(resUrl);
    }
    return url;
  }

  public static void checkProperty (String name, String value)
  {
    // Null and empty both count as undefined.
    if (value == null || value.length() == 0)
      throw new RuntimeException ("Property " + name + " is not defined.");
  }

  // Replaces $(name) and $(env.NAME) variables, one at a time, recursively.
  public static String resolveVariable (String str, Configuration cfg) { return resolveVariable(str, cfg, ""); }
  public static String resolveVariable (String str, Configuration cfg, String defaultValue)
  {
    // Each call handles only the first $( and the next ) after it. The rebuilt string is scanned
    // again by the recursive call, so values that themselves hold $(...) are expanded too.
    int indexOpen = str.indexOf("$(");
    if (indexOpen >= 0)
    {
      int indexClose = str.indexOf(")", indexOpen);
      if (indexClose >= 0)
      {
        String variable = str.substring(indexOpen+2, indexClose);
        String value = null;

        boolean searchEnv = false;
        if (variable.startsWith("env."))
        {
          searchEnv = true;
          variable = variable.substring("env.".length());
          // An env. name is read from the process environment first; if it is unset, the name
          // without env. is looked up in cfg.
          value = System.getenv().get(variable);
        }

        // An unknown name becomes defaultValue, which is empty for the two-argument form. With
        // home=/opt, $(home)/logs becomes /opt/logs and $(none)/logs becomes /logs.
        if (value == null)
          value = cfg.getString(variable, defaultValue);
        String newstr;
        if (indexOpen == 0)
          newstr = value + str.substring(indexClose+1);
        else
          newstr = str.substring(0, indexOpen) + value + str.substring(indexClose+1);
        str = resolveVariable (newstr, cfg, defaultValue);
      }
    }

    // A string with no $(, or with no ) after it, comes back unchanged.
    return str;
  } // resolveVariable()

  public static String getVariableString (Configuration cfg, String property)
  {
    String str = cfg.getString(property);
    // A missing property returns null instead of being expanded.
    return (str == null) ? null : resolveVariable (str, cfg);
  }

  public static String getVariableString (Configuration cfg, String property, String defaultValue)
  {
    // The default value is expanded as well, since it passes through resolveVariable like a stored
    // value.
    String str = cfg.getString(property, defaultValue);
    return resolveVariable (str, cfg);
  }
}
