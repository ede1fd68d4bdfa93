/*
 * Checked exception whose single constructor takes only a message string.
 */
package obvirel.aws.sdb;

public class ValidationException
    extends Exception
{
  public ValidationException(String msg)
  {
    super(msg);
  }
}
