/*
 * Holds four private fields and nothing else: no constructor, accessor or method.
 */
package obvirel.utest;

import java.util.Date;

public class Customer  
{
  private String address;
  private long id;
  private Date mdate;
  private String name;
}
