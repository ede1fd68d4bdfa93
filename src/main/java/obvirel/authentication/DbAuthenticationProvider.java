/*
 * Checks a user and password against one row that a configured SQL query fetches from a named
 * connection pool, and maps the outcome to an AuthenticationResponse. The query takes the user as
 * its only parameter and must return userid and password columns, with suspended as an optional
 * column. The checks run in order: missing row, wrong password, then nonzero suspended. Any
 * exception becomes a failure response carrying the exception text, and the connection is closed
 * on every path.
 */
package obvirel.authentication;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import obvirel.db.DbUtil;
import obvirel.db.PoolMgr;
import obvirel.security.CryptoUtil;

public class DbAuthenticationProvider implements AuthenticationProvider {

  private static final Logger logger = Logger.getLogger(DbAuthenticationProvider.class.getName());

  private String dbpool;
  private String query;

  public DbAuthenticationProvider(String dbpool, String query)
  {
    logger.info(getClass().getName()+" init");
    this.dbpool = dbpool;
    this.query = query;
  }

  public void shutdown()
  {
    logger.info(getClass().getName()+" shutdown");
  }

  public AuthenticationResponse authenticate(String user, String password)
  {
	  Connection conn = null;
	    try
		{
	      conn = PoolMgr.getPool(dbpool).getConnection();

		  Map row = new HashMap();
		  if (!DbUtil.queryOneRow(conn, query, new Object[] {user}, row))
			  return new AuthenticationResponse(user, AuthenticationResponse.ERROR_INVALID_ACCOUNT);

		  // Goes through toString, so both numeric and text columns parse.
		  long userid = Long.valueOf(row.get("userid").toString());
		  String passwordHashStr = row.get("password").toString();
		  if (!CryptoUtil.verifyPassword(user, password, passwordHashStr))
			  return new AuthenticationResponse(user, AuthenticationResponse.ERROR_INVALID_PASSWORD);

		  // The suspended column is optional

	      if (row.get("suspended") != null)
			{
			  int suspended = Integer.valueOf(row.get("suspended").toString());
			  if (suspended != 0)
				  return new AuthenticationResponse(user, AuthenticationResponse.ERROR_SUSPENDED_ACCOUNT);
			}

		  return new AuthenticationResponse(user, userid);
		}
	    catch (Throwable e)
	    {
	      logger.log(Level.SEVERE, "Error in authenticate()", e);
	      return new AuthenticationResponse(user, e.toString());
	    } finally {
	      DbUtil.close(conn);
	    }
  }

}
