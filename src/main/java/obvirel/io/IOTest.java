/*
 * Serializable holder of a single public int id that starts at 1.
 */
package obvirel.io;

import java.io.Serializable;

public class IOTest implements Serializable 
{
	private static final long serialVersionUID = 3387792847193837128L;
	
	public int id = 1;
}
