package obvirel.classutil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class manager, providing API for reading and managing classes.
 */

public class ClassManager
    implements Serializable
{
  static final long serialVersionUID = -266148797321040618L;
  private static Logger logger = Logger.getLogger("obvirel.classutil.ClassManager");
  /**
   * mClasspathStrs keeps the trimmed strings given to addClasspath. mClasspaths holds one
   * ClassJarReader per resolved directory or archive, searched in index order.
   */
  private String mClasspathStr = "";
  private Vector mClasspathStrs = new Vector();
  private Vector mClasspaths = new Vector();
  /**
   * Insertion point in mClasspaths. addClasspath resets it to 0, so sources from a later call go
   * before earlier ones and are searched first.
   */
  private int mIndexToAdd = 0;
  /**
   * Found classes by class name. Entries are dropped only when reparse() replaces the table or
   * the manager is deserialized.
   */
  private transient Hashtable mClasses = new Hashtable();
  private transient Hashtable mResources = new Hashtable();

  /**
   * constructor
   */
  public ClassManager()
  {
  }

  /**
   * constructor
   * @param addSystemLib whether to add java system libraries
   */
  public ClassManager(boolean addSystemLib)
  {
    if (addSystemLib) {
      // On runtimes lacking these properties getProperty returns null, which addClasspath ignores.
      String buildinLibs = System.getProperty("sun.boot.class.path");
      addClasspath(buildinLibs);
      String libExtDirs = System.getProperty("java.ext.dirs");
      addClasspath(libExtDirs);
    }
  }

  /**
   * read object from input stream, with empty class and resource tables
   * @param in ObjectInputStream object
   * @throws IOException when fails to reading from inputstream
   * @throws ClassNotFoundException when class unable to cast
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    mClasses = new Hashtable();
    mResources = new Hashtable();
  }

  /**
   * add a classpath string into a class manager, the code is handling the file separator char.
   * @param classpathStr jar files and class paths.
   */
  public void addClasspath(String classpathStr)
  {
    // Null or blank input is ignored and not recorded.
    if (classpathStr == null || classpathStr.trim().length() == 0)
    {
      return;
    }

    String s = classpathStr.trim();
    if (mClasspathStr.length() > 0) {
      mClasspathStr += File.pathSeparator;
    }
    mIndexToAdd = 0;
    mClasspathStrs.add(s);
    mClasspathStr += s;
    // Each element is resolved on its own. A directory becomes a class root and is followed by its
    // direct .jar/.zip files. An existing file is opened as an archive. Anything else is tried as
    // a wildcard.
    StringTokenizer tokens = new StringTokenizer(s, File.pathSeparator);
    while (tokens.hasMoreTokens()) {
      String classpath = tokens.nextToken();
      File classfile = new File(classpath);
      try {
        if (classfile.isDirectory()) {
          mClasspaths.add(mIndexToAdd++, new ClassJarReader(classpath));
          // Level 1 matches only the directory's immediate files. Names are lower-cased, so
          // "*.JAR" files match too.
          scanDir(classfile, Pattern.compile(".*jar"), 1);
          scanDir(classfile, Pattern.compile(".*zip"), 1);
        }
        else if (classfile.exists()) {
          mClasspaths.add(mIndexToAdd++, new ClassJarReader(classpath));
        }
        else {
          parseWildcardJars(classpath);
        }
      }
      catch (Exception e) {
        // A bad element is printed and skipped, so the remaining elements are still added.
        e.printStackTrace();
      }
    }
  }

  /**
   * the manager can reparse its classpaths, dropping all class data,
   * use this as refresher
   */
  public void reparse()
  {
    // Drops cached classes and resources so later lookups reread the sources. The old readers
    // are closed first, so their jar handles are released.
    for (int i = 0; i < mClasspaths.size(); ++i)
    {
      try {
        ( (ClassJarReader) mClasspaths.get(i)).close();
      }
      catch (IOException ex) {
      }
    }
    mClasspathStr = "";
    mClasspaths = new Vector();
    mClasses = new Hashtable();
    mResources = new Hashtable();
    mIndexToAdd = 0;
    // addClasspath records each string again, so iterate over the previous list
    Vector classpathStrs = mClasspathStrs;
    mClasspathStrs = new Vector();
    for (int i = 0; i < classpathStrs.size(); ++i)
    {
      addClasspath((String) classpathStrs.get(i));
    }
  }

  /**
   * get its class path vector
   * @return the classpaths of the manager
   */
  public Vector getClasspaths()
  {
    return mClasspaths;
  }

  /**
   * get class path strings
   * @return class path strings added
   */
  public Vector getClasspathStrs()
  {
    return mClasspathStrs;
  }

  /**
   * read a class from the classpaths
   * @param className full class name
   * @return ClassData object of the class, last modified one
   */
  public ClassData readClass(String className)
  {
    return readClass(className, null);
  }

  /**
   * read a class from the classpaths
   * @param className full class name
   * @param existingClassData if couldn't find a newer class, return this one
   * @return ClassData object of the class
   */
  public ClassData readClass(String className, ClassData existingClassData)
  {
    // A cached hit skips the search, so changes on disk are not seen until reparse().
    ClassData classData = (ClassData) mClasses.get(className);
    Vector list;
    int n;

    if (classData == null) {
      list = getClasspaths();
      n = list.size();
      String classPathname = className.replace('.', '/') + ".class";
      int i;
      // The first source in mClasspaths order that has the class wins. A read failure moves on to
      // the next source.
      for (i = 0; i < n; i++) {
        ClassJarReader classReader = (ClassJarReader) list.elementAt(i);
        try {
          classData = classReader.readClass(classPathname);
          if (classData != null) {
            break;
          }
        }
        catch (IOException ex) {
        }
      }
      if (classData == null) {
        return null;
      }
      mClasses.put(className, classData);
    }

    // Returns the newer of the found copy and existingClassData. On equal times existingClassData
    // is kept.
    if (existingClassData == null || existingClassData.isOlder(classData)) {
      existingClassData = classData;
    }
    return existingClassData;
  }

  /**
   * get a class's last modified time.
   * @param className full qualified class name
   * @return the last modified time of the class, or 0 if the class can't be found.
   */
  public long getLastModifiedTime(String className)
  {
    Vector list;
    int n;

    ClassData classData = (ClassData) mClasses.get(className);
    long lastModifiedTime;
    if (classData != null) {
      lastModifiedTime = classData.getLastModifiedTime();
    }
    else {
      list = getClasspaths();
      n = list.size();
      String classPathname = className.replace('.', '/') + ".class";
      int i;
      for (i = 0; i < n; i++) {
        ClassJarReader classReader = (ClassJarReader) list.elementAt(i);
        try {
          lastModifiedTime = classReader.getLastModifiedTime(classPathname);
          // 0 means the class is not in this source, so the search continues.
          if (lastModifiedTime != 0) {
            return lastModifiedTime;
          }
        }
        catch (IOException ex) {
        }
      }
      lastModifiedTime = 0;
    }

    return lastModifiedTime;
  }

  /**
   * find a resource from the classpaths
   * @param resPathname resource pathname
   * @return URL of the resource
   */
  public URL findResource(String resPathname)
  {
    URL url = (URL) mResources.get(resPathname);
    if (url == null) {
      Vector list = getClasspaths();
      int n = list.size();
      // The first reader in index order that finds the resource wins. Returns null if none does.
      for (int i = 0; i < n; i++) {
        ClassJarReader classReader = (ClassJarReader) list.elementAt(i);
        url = classReader.findResource(resPathname);
        if (url != null) {
          return url;
        }
      }
      return null;
    }

    return url;
  }

  public ClassData getClass(String className)
  {
    return (ClassData) mClasses.get(className);
  }

  /**
   * check whether a class is older than a given time
   * @param className full qualified class name
   * @param timeToCheck time to check
   * @return true if class exists and is older, then false
   */
  public boolean isClassOlder(String className, long timeToCheck)
  {
    ClassData classData = (ClassData) mClasses.get(className);
    // Uncached classes give false even if they exist on disk.
    return (classData != null && classData.getLastModifiedTime() < timeToCheck);
  }

  /**
   * get the string of the classpath
   * @return the classpath
   */
  public String toString()
  {
    return mClasspathStr;
  }

  /**
   * parse wildcard jars, using scanDir method
   * @param classpath classpath string with wildcard regarding "**" or "/*"
   * @throws IOException if file search failed
   */
  private void parseWildcardJars(String classpath)
      throws IOException
  {
    // Splits at the last separator, falling back to '/'. A path with neither is ignored. A
    // trailing separator means any name, e.g. "lib/" gives "*".
    int index = classpath.lastIndexOf(File.separator);
    if (index == -1) {
      index = classpath.lastIndexOf("/");
      if (index == -1) {
        return;
      }
    }

    String pattern;
    if (index == classpath.length() - 1) {
      pattern = "*";
    }
    else {
      pattern = classpath.substring(index + 1);
    }

    // change regex
    pattern = enhanceRegex(pattern);

    int level, index2;
    String baseDir;
    if ((index2 = classpath.indexOf(File.separator + "**")) != -1) {
      baseDir = classpath.substring(0, index2 + 1);
      level = -1;
    }
    else {
      baseDir = classpath.substring(0, index);
      level = 1;
    }
    // Both the pattern and the file names are lower-cased, so matching ignores case.
    scanDir(new File(baseDir), Pattern.compile(pattern.toLowerCase()), level);
  }

  /**
   * level is the remaining directory depth. Files are matched at any level, but a directory is
   * entered only while level is nonzero.
   */
  private void scanDir(File dir, Pattern pattern, int level)
      throws IOException
  {
    if (!dir.isDirectory()) {
      Matcher m = pattern.matcher(dir.getName().toLowerCase());
      if (m.matches()) {
        mClasspaths.add(mIndexToAdd++, new ClassJarReader(dir.getAbsolutePath()));
      }
    }
    else {
      if (level != 0) {
        String[] namelist = dir.list();
        String fullPath = dir.getAbsolutePath();
        if (namelist != null) {
          // process files first
          for (int i = 0; i < namelist.length; i++) {
            File file = new File(fullPath + File.separator + namelist[i]);
            if (!file.isDirectory()) {
              scanDir(file, pattern, level - 1);
            }
          }
          // process dirs last
          for (int i = 0; i < namelist.length; i++) {
            File file = new File(fullPath + File.separator + namelist[i]);
            if (file.isDirectory()) {
              scanDir(file, pattern, level - 1);
            }
          }
        }
      }
    }
  }

  /**
   * change class name to class path name
   * @param className java qualified class name
   * @return class name in class path format, such as:
   *  com/yourcompany/yourapp/SomeClass.class
   */
  protected String formatClassName(String className)
  {
    return className.replace('.', '/') + ".class";
  }

  /**
   * get an enhanced RE pattern string
   * @param patternStr pattern string, such as *.jar
   * @return RE pattern string. such as .*.jar.*
   */
  public static String enhanceRegex(String patternStr)
  {
    // Each '*' becomes ".*". A '.' is added only when the text before it does not already end in
    // one. The trailing ".*" lets "*.jar" also match "a.jar.bak". Text without '*' is returned
    // unchanged, and its dots stay regex wildcards.
    if (patternStr.indexOf("*") >= 0) {
      StringBuffer sb = new StringBuffer();
      String[] tokens = patternStr.split("\\*", -1);
      for (int i = 0; i < tokens.length; i++) {
        sb.append(tokens[i]);
        if (!tokens[i].endsWith(".")) {
          sb.append('.');
        }
        sb.append('*');
      }
      patternStr = sb.toString();
    }
    return patternStr;
  }

}
