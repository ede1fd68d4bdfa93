/*
 * Holds a SQL string handed to parseSql in the instance field mSql.
 */
package obvirel.db;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SqlRun {
	private static Logger sLogger = Logger.getLogger("obvirel.db.SqlRun");
	private String mSql = "";
	
	public void parseSql(String sql) {
		mSql = sql;
		
		Pattern pattern = Pattern.compile("\n");
	}
}
