package obvirel.loader;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manage classes, resources to be loaded based on classpaths, jarpaths.
 */
public class ClassManager implements Serializable {
	static final long serialVersionUID = -266148797321040618L;

  private static Logger logger = Logger.getLogger("obvirel.loader.ClassManager");
  
  private String mClasspathStr = "";
  private Vector mClasspathStrs = new Vector();
  private Vector mClasspaths = new Vector();
  private int mIndexToAdd = 0;
  private transient Hashtable mClasses = new Hashtable();
  private transient Hashtable mResources = new Hashtable();

  public ClassManager(){
  }
  
  /**
   * @param addSystemLib whether to add the boot class path and the extension jars
   */
  public ClassManager(boolean addSystemLib){
    // These properties exist only on older JVMs. When absent they are skipped. Each extension dir
    // adds both a *.jar and a *.zip wildcard.
    if(addSystemLib){
      String buildinLibs = System.getProperty("sun.boot.class.path");
      if(buildinLibs != null && buildinLibs.length()>0){
        addClasspath(buildinLibs);
      }
      
      String libExtDirs = System.getProperty("java.ext.dirs");
      if(libExtDirs != null){
        StringTokenizer tokens = new StringTokenizer(libExtDirs,File.pathSeparator);
        while(tokens.hasMoreTokens()){
          String libExtDir = tokens.nextToken();
          addClasspath(libExtDir + File.separator + "*.jar");
          addClasspath(libExtDir + File.separator + "*.zip");
        }
      }
    }
  }
  
  /**
   * The transient class and resource tables start empty again.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    mClasses = new Hashtable();
    mResources = new Hashtable();
  }
  
  /**
   * Add class path eg. C:\jdk1.5.0\jre\lib; C:\temp\classes; c:\temp\lib\*.zip
   * The order of classpath should be from high to low.
   * @param classpathStr
   */
  public void addClasspath(String classpathStr) {
    if (mClasspathStr.length() > 0) {
      mClasspathStr += File.pathSeparator;  
    }
    // Resetting to 0 puts this call's readers at the front, before all earlier ones, while keeping
    // their order within the call. addClasspath("a;b") then addClasspath("c") gives [c, a, b].
    mIndexToAdd = 0;
    mClasspathStrs.add(classpathStr);
    mClasspathStr += classpathStr;
    StringTokenizer tokens = new StringTokenizer(classpathStr, File.pathSeparator);
    while (tokens.hasMoreTokens()) {
      String classpath = tokens.nextToken();
      File classfile = new File(classpath);
      // Existing entries become readers, and anything else is treated as a wildcard pattern. A
      // failure is logged and skipped, so the remaining entries are still added.
      if (classfile.exists()) {
        try {
          mClasspaths.add(mIndexToAdd++, new ClassJarReader(classpath));
        } catch (Exception e) {
          logger.log(Level.SEVERE, "Fail to create ClassJarReader.", e);
        }
      } else { // *.zip or *.jar
        try {
          parseWildcardJars(classpath);
        } catch (Exception e) {
          logger.log(Level.SEVERE, "Fail to parse wildcard jar files.", e);
        }
      }
    }
  }
  
  /**
   * Do reparse the classpath.
   */
  public void reparse(){
    // The caches are cleared so classes are read from disk again. Replaying the strings in their
    // first order rebuilds the same reader order, because each call prepends. The old readers are
    // closed first, so their jar handles are released.
    for(int i=0;i<mClasspaths.size();i++){
      try {
        ((ClassJarReader)mClasspaths.get(i)).close();
      } catch (IOException ignored) {}
    }
    mClasspathStr = "";
    mClasspaths = new Vector();
    mClasses = new Hashtable();
    mResources = new Hashtable();
    mIndexToAdd = 0;
    // addClasspath records each string again, so iterate over the previous list
    Vector classpathStrs = mClasspathStrs;
    mClasspathStrs = new Vector();
    for(int i=0;i<classpathStrs.size();i++){
      addClasspath((String)classpathStrs.get(i));
    }
  }
  
  /**
   * @return classpaths
   */
  public Vector getClasspaths() {
    return mClasspaths;
  }
  
  /**
   * @return classpathStrs
   */
  public Vector getClasspathStrs() {
    return mClasspathStrs;
  }

  /**
   * Returns found class data.
   * @param className
   * @return ClassData corresponding to the className
   */
  public ClassData readClass(String className) {
    return readClass(className, null);
  }

  /**
   * Returns the latest ClassData comparing current class found 
   * and given existing class. 
   * @param className  the input class name to read
   * @param existingClassData  the ClassData to compare
   * @return the latest ClassData comparing current class found 
   * and given existing class.
   */
  public ClassData readClass(String className, ClassData existingClassData) {
    // Once cached, the same ClassData is returned until reparse. A class that was not found is not
    // cached, so every later lookup scans all readers again.
    ClassData classData = (ClassData) mClasses.get(className);
    if (classData == null) {
    	Vector list = getClasspaths();
    	int n = list.size();
    	String classPathname = className.replace('.', '/') + ".class";
    	for(int i=0;i<n;i++){
    		ClassJarReader classReader = (ClassJarReader)list.elementAt(i);
    		try {
    			// An IOException, such as a jar's FileNotFoundException, moves on to the next
    			// reader.
    			classData=classReader.readClass(classPathname);
    			if(classData != null)break;
    		} catch (IOException ignored) {};
    	}
      if(classData==null)return null;
      mClasses.put(className, classData);
    }
    // With no existing data the found one is returned. Otherwise the existing one wins unless it
    // is strictly older.
    if (existingClassData == null || existingClassData.isOlder(classData)) {
      return classData;
    } else {
      return existingClassData;
    }
  }

  /**
   * Returns the class's last modified time.
   * @param className
   * @return the class last modified time, or 0 if not found.
   */
  public long getLastModifiedTime(String className) {
    // This does not fill the cache. A reader returning 0 does not have the class, so the search
    // goes on.
    ClassData classData = (ClassData) mClasses.get(className);
    if (classData != null){
      return classData.getLastModifiedTime();
    }
    Vector list = getClasspaths();
    int n = list.size();
    String classPathname = className.replace('.', '/') + ".class";
    for(int i=0;i<n;i++){
      ClassJarReader classReader = (ClassJarReader)list.elementAt(i);
      try {
        long time = classReader.getLastModifiedTime(classPathname);
        if(time != 0)return time;
      } catch (IOException ignored) {}
    }
    
    return 0;
  }

  /**
   * Returns the first matched URL for the given resource name.
   * @param resPathname
   * @return the first matched URL
   */
  public URL findResource(String resPathname) {
    URL url = (URL) mResources.get(resPathname);
    if (url == null) {
    	Vector list = getClasspaths();
    	int n = list.size();
    	for(int i=0;i<n;i++){
    		ClassJarReader classReader = (ClassJarReader)list.elementAt(i);
    		url = classReader.findResource(resPathname);
    		if(url != null){
    			return url;
    		}
    	}
    	return null;
    } else {
      return url;
    }
  }

  /**
   * Returns classData
   * @param className
   * @return classData
   */
  public ClassData getClass(String className) {
    return (ClassData) mClasses.get(className);
  }

  /**
   * Check the class is older than the given time.
   * <p>
   * This method merely checks whether the class data is cached or not, 
   * if user wants to check the latest one, call <code>readClass</code> first.
   * @param className
   * @param timeToCheck
   * @return true if the class is older than the given time, otherwise false.
   * @see #readClass(String)
   * @see #readClass(String, ClassData)
   */
  public boolean isClassOlder(String className, long timeToCheck) {
    // An uncached class always gives false, whatever its time on disk.
    ClassData classData = (ClassData) mClasses.get(className);
    if (classData == null){
      return false;
    }
    return (classData.getLastModifiedTime() < timeToCheck);
  }

  public String toString() {
    return this.mClasspathStr;
  }
  
  private void parseWildcardJars(String classpath) throws IOException {
    // c:/temp/lib/*.jar, c:/temp/** d:/temp/*.jar, etc.
    int index = classpath.lastIndexOf(File.separator);
    if(index == -1){
      index = classpath.lastIndexOf("/");
      if(index == -1)return;
    }
    String pattern = null;
    if(index == classpath.length()-1){
      pattern = "*";  
    } else {
      pattern = classpath.substring(index+1);
    }
    // every '*' matches any run of characters, wherever it stands
    pattern = pattern.replace("*", ".*");
    
    String baseDir = null;
    int level=0;
    int index2 = classpath.indexOf(File.separator + "**");
    if(index2 != -1){
      baseDir = classpath.substring(0,index2+1);
      level = -1;
    } else {
      baseDir = classpath.substring(0,index);
      level = 1;
    }
    
    scanDir(new File(baseDir), Pattern.compile(pattern.toLowerCase()), level);
  }
  
  /**
   * level limits directory depth. At 1 only files directly in baseDir are checked, and 0 stops. A
   * negative start never reaches 0, so the depth is unlimited. Names are compared in lower case.
   */
  private void scanDir(File dir, Pattern pattern, int level) throws IOException {
    if (!dir.isDirectory()) {
      Matcher m = pattern.matcher(dir.getName().toLowerCase());
      if(m.matches()){
        // A matching non-zip file throws here, which ends the rest of this pattern's scan.
        // addClasspath logs it.
        mClasspaths.add(mIndexToAdd++, new ClassJarReader(dir.getAbsolutePath()));
      }
    } else {
      if(level==0)return;
      String[] namelist = dir.list();
      String fullPath = dir.getAbsolutePath();
      if(namelist == null)return;
      int i;
      // Files go before subdirectories so a directory's own jars come earlier in the search order.
      for(i=0;i<namelist.length;i++){
        File file = new File(fullPath + File.separator + namelist[i]);
        if(!file.isDirectory()){
          scanDir(file, pattern, level-1);
        }
      }
      for(i=0;i<namelist.length;i++){
        File file = new File(fullPath + File.separator + namelist[i]);
        if(file.isDirectory()){
          scanDir(file, pattern, level-1);
        }
      }
    }
  }

  /**
   * Convert class name(i.e. obvirel.xml.Processor) to pathname(i.e. obvirel/xml/Processor.class)
   * @param className
   * @return formatted name
   */
	protected String formatClassName(String className) {
		// "obvirel.xml.Processor" becomes "obvirel/xml/Processor.class", the same mapping readClass
		// applies.
		return className.replace('.', '/') + ".class";
	}

  
}
