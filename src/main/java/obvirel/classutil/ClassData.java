package obvirel.classutil;

/**
 * It's a class data object. 
 * Public classes outside of the package cannot new a ClassData object, because
 * ClassData constructors have package access.
 */

public class ClassData
{
  private String mClassName;
  private byte[] mClassBytes;
  private long   mLastModifiedTime;

  /**
   * constructor
   * @param className java class name being loaded
   * @param classBytes byte array of class
   * @param lastModifiedTime class file last modified time
   */
  ClassData(String className, byte[] classBytes, long lastModifiedTime)
  {
    mClassName = className;
    // The array is stored as given, so a caller that changes it afterwards also changes this
    // object's bytes.
    mClassBytes = classBytes;
    mLastModifiedTime = lastModifiedTime;
  }

  /**
   * get its name
   * @return java class name for which the ClassData object created
   */
  public String getClassName()
  {
    return mClassName;
  }

  /**
   * set java class name
   * @param aClassName  java class name to put in
   */
  public void setClassName(String aClassName)
  {
    this.mClassName = aClassName;
  }

  /**
   * get its class bytes
   * @return byte array of this class
   */
  public byte[] getClassBytes()
  {
    return mClassBytes;
  }

  /**
   * set class bytes
   * @param aClassBytes class data bytes to put in
   */
  public void setClassBytes(byte[] aClassBytes)
  {
    this.mClassBytes = aClassBytes;
  }

  /**
   * get its last modified time
   * @return last modified time of class file
   */
  public long getLastModifiedTime()
  {
    return mLastModifiedTime;
  }

  /**
   * set its last modified time
   * @param aLastModifiedTime the time to set
   */
  public void setLastModifiedTime(long aLastModifiedTime)
  {
    this.mLastModifiedTime = aLastModifiedTime;
  }

  /**
   * check whether this classData's last modified time is older than another.
   * @param b another classData object
   * @return true if older
   */
  public boolean isOlder(ClassData b)
  {
    // Strictly less-than, so equal times return false. ClassManager.readClass then keeps the copy
    // the caller passed in.
    return this.mLastModifiedTime < b.mLastModifiedTime;
  }
}
