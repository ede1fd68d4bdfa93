package obvirel.loader;

/**
 * Class bytes as read by ClassJarReader, with the time of the file or jar they came from. The
 * constructor is package-private, so instances come from this package.
 */
public class ClassData {
  private String mClassName;
  private byte[] mClassBytes;
  private long mLastModifiedTime;

  ClassData(String className, byte[] classBytes, long lastModifiedTime) {
    mClassName = className;
    mClassBytes = classBytes;
    mLastModifiedTime = lastModifiedTime;
  }

  /**
   * @return Returns the mClassName.
   */
  public String getClassName() {
    return mClassName;
  }

  /**
   * @param className The mClassName to set.
   */
  public void setClassName(String className) {
    mClassName = className;
  }

  /**
   * @return Returns the mClassBytes.
   */
  public byte[] getClassBytes() {
    return mClassBytes;
  }

  /**
   * @param classBytes The mClassBytes to set.
   */
  public void setClassBytes(byte[] classBytes) {
    mClassBytes = classBytes;
  }

  /**
   * @return the mLastModifiedTime
   */
  public long getLastModifiedTime() {
    return mLastModifiedTime;
  }

  /**
   * @param lastModifiedTime the mLastModifiedTime to set
   */
  public void setLastModifiedTime(long lastModifiedTime) {
    mLastModifiedTime = lastModifiedTime;
  }

  /**
   * True only when strictly earlier, so on equal times ClassManager keeps the ClassData it was
   * given.
   */
  public boolean isOlder(ClassData other) {
    return this.mLastModifiedTime < other.mLastModifiedTime;
  }

}
