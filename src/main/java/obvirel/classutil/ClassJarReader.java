package obvirel.classutil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * read class data from classpath or jar file
 */

public class ClassJarReader
    implements Serializable
{
  static final long serialVersionUID = 6630270892489485722L;
  private static Logger logger = Logger.getLogger("obvirel.classutil.ClassJarReader");
  /**
   * Transient state is derived from mClasspathOrJarFile. readObject makes a new empty class list
   * and calls init() to rebuild the directory or jar handle from that string.
   */
  private transient String mClasspath;
  private transient File   mFileObject;
  private transient ZipFile mJarFile;
  private transient boolean mIsPath = false;
  private transient Vector mClassList = new Vector();
  private String           mClasspathOrJarFile;

  /**
   * Constructor
   * @param classpathOrJarFile classpath of path type or jar file string
   * @throws IOException when jar file reading fails
   */
  public ClassJarReader(String classpathOrJarFile)
      throws IOException
  {
    mClasspathOrJarFile = classpathOrJarFile;
    init();
  }

  /**
   * initialize the jar reader
   * @throws IOException when fails to read jar file
   */
  private void init()
      throws IOException
  {
    mFileObject = new File(mClasspathOrJarFile);
    // A directory is treated as a class root. Anything else is opened as a zip or jar, so a
    // missing path throws here.
    if (mFileObject.isDirectory()) {
      mIsPath = true;
      mClasspath = mClasspathOrJarFile;
      // The trailing separator lets later code append a relative name directly, e.g. "classes" +
      // separator + "a/B.class".
      if (!mClasspath.endsWith(File.separator)) {
        mClasspath = mClasspath + File.separator;
      }
    }
    else {
      mIsPath = false;
      mJarFile = new ZipFile(mClasspathOrJarFile);
    }
  }

  /**
   * write class object to output stream
   * @param out ObjectOutputStream object
   * @throws IOException when fails to writing object to the output stream
   */
  private void writeObject(ObjectOutputStream out)
      throws IOException
  {
    // Only the path string is written, because ZipFile is not Serializable.
    out.writeUTF(mClasspathOrJarFile);
  }

  /**
   * read object from input stream
   * @param in ObjectInputStream object
   * @throws IOException when fails to reading from inputstream
   * @throws ClassNotFoundException when class unable to cast
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    mClasspathOrJarFile = in.readUTF();
    mClassList = new Vector();
    // Reopens the directory or jar, so deserializing throws IOException if the path no longer
    // opens.
    init();
  }

  /**
   * read a class from jar file
   * @param classPathname classpath format name, e. g. path/pathb/ClassA.class
   * @return ClassData object for the class
   * @throws IOException if reading fails or class doesnt exist
   */
  public ClassData readClass(String classPathname)
      throws IOException
  {
    return mIsPath ? readClassFromPath(classPathname) : readClassFromJar(classPathname);
  }

  /**
   * read a class from class root path
   * @param classPathname classpath format name, e. g. path/pathb/ClassA.class
   * @return ClassData object for the class
   * @throws IOException if reading fails or class doesnt exist
   */
  private ClassData readClassFromPath(String classPathname)
      throws IOException
  {
    File file = new File(mClasspath + classPathname);
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
    byte[] classBytes = new byte[ (int) file.length()];
    bis.read(classBytes);
    bis.close();
    return new ClassData(classPathname, classBytes, file.lastModified());
  }

  /**
   * get class path or jar file
   * @return class path or jar file string
   */
  public String getClasspathOrJarFile()
  {
    return mClasspathOrJarFile;
  }

  /**
   * Get a class data from a jar file.
   * @param classPathname class name in classpath format, such as:
   *  com/yourcompany/yourapp/SomeClass.class
   * @return class data object
   * @throws IOException if the class cannot be found or reading failed
   */
  private ClassData readClassFromJar(String classPathname)
      throws IOException
  {
    ZipEntry ze = mJarFile.getEntry(classPathname);
    if (ze == null) {
      // A missing entry is reported as FileNotFoundException, which callers handle like any other
      // IOException.
      throw new FileNotFoundException(classPathname);
    }
    BufferedInputStream bis = new BufferedInputStream(mJarFile.getInputStream(ze));
    byte[] classBytes = new byte[ (int) ze.getSize()];
    bis.read(classBytes);
    bis.close();

    // Uses the jar file's own modification time, not the entry's, so every class in one jar shares
    // a timestamp.
    return new ClassData(classPathname, classBytes, mFileObject.lastModified());
  }

  /**
   * find resource
   * @param resPathname resource pathname
   * @return URL of the resource, null if not found
   */
  public URL findResource(String resPathname)
  {
    URL url = null;

    // Any failure, including a malformed URL, is swallowed and reported as null.
    try {
      url = mIsPath ? findResourceFromPath(resPathname) : findResourceFromJar(resPathname);
    }
    catch (Exception ex) {
    }

    return url;
  }

  /**
   * find a resource from a class root.
   * @param resPathname resource name in resource format, such as:
   *  com/yourcompany/yourapp/aforlder/myjsp.jsp
   * @return URL of the resource, null if not found
   */
  private URL findResourceFromPath(String resPathname)
      throws Exception
  {
    File file = new File(mClasspath + resPathname);
    return !file.exists() ? null : file.toURL();
  }

  /**
   * find resource
   * @param entryName resource name in resource format, such as:
   *  com/yourcompany/yourapp/aforlder/myjsp.jsp
   * @return URL of the resource, null if not found
   */
  private URL findResourceFromJar(String entryName)
      throws Exception
  {
    ZipEntry ze = mJarFile.getEntry(entryName);
    return ze == null ? null :
        new URL("jar:" + new File(mJarFile.getName()).toURI() + "!" +
                (entryName.startsWith("/") ? entryName : "/" + entryName));
  }

  /**
   * Get a class's last modified time
   * @param classPathname class name in classpath format, such as:
   *  com/yourcompany/yourapp/SomeClass.class
   * @return last modified time, 0 if class not found in jar reader
   * @throws IOException if the class cannot be found or reading failed
   */
  public long getLastModifiedTime(String classPathname)
      throws IOException
  {
    // Returns 0 when the name is absent. ClassManager treats 0 as "not in this source" and keeps
    // searching.
    if (mIsPath) {
      File file = new File(mClasspath + classPathname);
      if (file.exists()) {
        return file.lastModified();
      }
    }
    else {
      ZipEntry ze = mJarFile.getEntry(classPathname);
      if (ze != null) {
        return mFileObject.lastModified();
      }
    }
    return 0;
  }

  /**
   * list class entries for debugging.
   */
  public void listClasses()
      throws IOException
  {
    // Rebuilds the list from scratch on every call.
    mClassList.clear();
    if (mIsPath) {
      scanDir(new File(mClasspath), "");
    }
    else {
      for (Enumeration e = mJarFile.entries(); e.hasMoreElements(); ) {
        ZipEntry ze = (ZipEntry) e.nextElement();
        mClassList.add(ze.getName());
      }
    }
  }

  /**
   * get the classlist
   * @return classlist of the jar reader
   * @throws IOException when it cannot read the jar file
   */
  public Vector getClassList()
      throws IOException
  {
    // An empty list triggers a scan, so a source with no entries is rescanned on every call.
    if (mClassList.size() == 0) {
      listClasses();
    }
    return mClassList;
  }

  /**
   * scan all real class files in a path
   * @param dir java.io.File object
   * @param parentPath relative parent path
   */
  private void scanDir(File dir, String parentPath)
  {
    if (dir.isDirectory()) {
      String[] namelist = dir.list();
      String fullPath = dir.getAbsolutePath();
      if (namelist != null) {
        for (int i = 0; i < namelist.length; i++) {
          File file = new File(fullPath + File.separator + namelist[i]);
          // Names are relative to the root and joined with File.separator. Top-level entries get
          // no prefix.
          scanDir(file, parentPath.length() > 0 ? parentPath + File.separator + namelist[i] :
                  namelist[i]);
        }
      }
    }
    else {
      // For directories only names ending in .class, in any case, are listed. For jars every
      // entry, including directory entries, is listed.
      if (dir.getName().toLowerCase().endsWith(".class")) {
        mClassList.add(parentPath);
      }
    }
  }

  /**
   * close the reader
   * @throws IOException if closing failed
   */
  public void close()
      throws IOException
  {
    // Only a jar holds an open handle.
    if (mJarFile != null) {
      mJarFile.close();
    }
  }

  /**
   * get the 'file' object of the jar reader. for checking the last modified time
   * @return java.io.File object
   */
  public File getFileObject()
  {
    return mFileObject;
  }

  public String toString()
  {
    return mIsPath ? mClasspath : mJarFile.getName();
  }

  private void test1()
      throws IOException
  {
    readClass("java/io/File.class");
    readClass("java/io/InputStream.class");
    readClass("java/io/OutputStream.class");
    readClass("java/util/Vector.class");
    readClass("java/util/Hashtable.class");
    readClass("java/util/List.class");
    readClass("java/util/Map.class");
    readClass("java/io/Reader.class");
    readClass("java/io/Writer.class");
  }

  private void testListAll()
  {
    for (int i = 0; i < mClassList.size(); i++) {
      System.out.println( mClassList.elementAt(i));
    }
  }

  private void testAll()
      throws IOException
  {
    for (int i = 0; i < mClassList.size(); i++) {
      readClass( (String) mClassList.elementAt(i));
    }
  }

  public static void main(String[] args)
      throws IOException
  {
    try {
      ClassJarReader jr = new ClassJarReader(args[0]);
      // Lists the entries of args[0] and prints one per line.
      jr.listClasses();
      jr.testListAll();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

}
