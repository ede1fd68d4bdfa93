/*
 * Declares a logger and two string fields, one for a server property path and one for an
 * application property base location.
 */
package obvirel.sys;

import java.util.logging.Logger;

public class CfgBase
{
  private static final Logger logger = Logger.getLogger(CfgBase.class.getName());

  private String serverPropertyPath;
  private String appPropertyBaseResourceUrl; // base path for application specific properties

  public CfgBase (String serverPropertyPath, String appPropertyBaseResourceUrl)
  {
  }
}
