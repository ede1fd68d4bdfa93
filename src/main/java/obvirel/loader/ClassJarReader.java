/*
 * Gives one way to read class files and resources from either a directory root or a single zip/jar
 * archive, with the mode chosen once in init by testing whether the path is a directory.
 * readClass, findResource and getLastModifiedTime each branch on mIsPath. The directory branch
 * appends a relative name to mClasspath, and the archive branch looks the name up as a ZipEntry in
 * the open mJarFile. listClasses must run before getClassList returns anything, and close releases
 * the archive when one is open.
 */
package obvirel.loader;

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

import obvirel.io.IOUtil;

/**
 * Reads class files from one directory root or one zip/jar. Only the path string is serialized;
 * readObject makes a new empty class list and init rebuilds the rest.
 */
public class ClassJarReader implements Serializable {
	static final long serialVersionUID = 6630270892489485722L;
	
  private static Logger logger = Logger.getLogger("obvirel.loader.ClassJarReader");

  private String mClasspathOrJarFile;
  private transient String mClasspath;
  private transient File mFileObject;
  /**
   * Stays null in directory mode, which is why close checks it before closing.
   */
  private transient ZipFile mJarFile;
  private transient boolean mIsPath = false;
  
  /**
   * Holds relative names from the last listClasses call and starts empty.
   */
  private transient Vector mClassList = new Vector();

  public ClassJarReader(String classpathOrJarFile) throws IOException {
    mClasspathOrJarFile = classpathOrJarFile;
    init();
  }
  
  private void init() throws IOException {
    mFileObject = new File(mClasspathOrJarFile);
    if (mFileObject.isDirectory()) {
      mIsPath = true;
      mClasspath = mClasspathOrJarFile;
      // The root always ends with a separator so names can be appended directly, e.g.
      // "/tmp/classes" becomes "/tmp/classes/" and "a/B.class" resolves to
      // "/tmp/classes/a/B.class".
      if(!mClasspath.endsWith(File.separator)){
        mClasspath += File.separator;
      }
    } else {
      mIsPath = false;
      // Opening the ZipFile throws IOException when the path is neither a directory nor a readable
      // archive, so construction fails right here.
      mJarFile = new ZipFile(mClasspathOrJarFile);
    }    
  }
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Must stay paired with readUTF in readObject; no other field is written.
		out.writeUTF(mClasspathOrJarFile);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		mClasspathOrJarFile = in.readUTF();
		mClassList = new Vector();
		// Reopening happens here, so deserializing throws IOException if the path no longer
		// exists.
		init();
	}

  public ClassData readClass(String classPathname) throws IOException {
    if(mIsPath){
      return readClassFromPath(classPathname);
    } else {
      return readClassFromJar(classPathname);  
    }
  }
  
  private ClassData readClassFromPath(String classPathname) throws IOException {
    File file = new File(mClasspath + classPathname);
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
    byte[] classBytes = IOUtil.readBytes(bis, (int)file.length());
    bis.close();
    // In directory mode each class carries its own file's modification time.
    return new ClassData(classPathname, classBytes, file.lastModified());    
  }
  
  /**
   * @return classpathOrJarFile
   */
  public String getClasspathOrJarFile(){
    return mClasspathOrJarFile;
  }
  
  private ClassData readClassFromJar(String classPathname) throws IOException {
    ZipEntry entry = mJarFile.getEntry(classPathname);
    if (entry == null) {
      // A missing entry raises FileNotFoundException, the same type FileInputStream gives a
      // missing file in directory mode.
      throw new FileNotFoundException(classPathname);
    }
    BufferedInputStream bis = new BufferedInputStream(mJarFile.getInputStream(entry));
    byte[] classBytes = IOUtil.readBytes(bis, (int) entry.getSize());
    bis.close();
    // Every entry takes the archive file's modification time, so replacing the jar makes all its
    // classes look newer.
    return new ClassData(classPathname, classBytes, mFileObject.lastModified());
  }

  public URL findResource(String resPathname) {
    URL url = null;
    // Any exception from either branch is swallowed and becomes null, so null means both not found
    // and failure.
    try {
      if (mIsPath){
        url = findResourceFromPath(resPathname);
      } else {
        url = findResourceFromJar(resPathname);
      }
    } catch (Exception e) {
    }
    return url;
  }

  private URL findResourceFromPath(String resPathname) throws Exception {
    File file = new File(mClasspath + resPathname);
    return !file.exists()?null:file.toURL();
  }
  
  private URL findResourceFromJar(String entryName) throws Exception {
    // A leading "/" is added when absent, e.g. entry "a/b.txt" in /lib/x.jar yields
    // "jar:file:/lib/x.jar!/a/b.txt".
    ZipEntry entry = mJarFile.getEntry(entryName);
    // the jar URL needs a full file URL before the "!" separator
    return entry == null?null:
      new URL("jar:" + new File(mJarFile.getName()).toURI() + "!" + 
          (!entryName.startsWith("/")?("/"+entryName):entryName));
  }

  /**
   * Returns 0 when the name is absent in either mode; in archive mode a found name reports the
   * archive's time.
   */
  public long getLastModifiedTime(String classPathname) throws IOException {
    if(mIsPath){
      File file = new File(mClasspath + classPathname);
      if(file.exists())return file.lastModified();
    } else {
      ZipEntry entry = mJarFile.getEntry(classPathname);
      if (entry == null) {
        return 0;
      }
      return mFileObject.lastModified();
    }
    return 0;
  }
  
  public void listClasses() throws IOException {
    // Clearing first makes repeated calls replace the list rather than append to it.
    mClassList.clear();
    if(mIsPath){
      scanDir(new File(mClasspath), "");
    } else {
      // Every entry is listed, including directory and non-class entries, unlike the directory
      // scan, which keeps only ".class" files.
      Enumeration e = mJarFile.entries();
      ZipEntry ze = null;
      while(e.hasMoreElements()) {
        ze = (ZipEntry)e.nextElement();
        mClassList.add(ze.getName());
      }
    }
  }

  public Vector getClassList() {
    return mClassList;
  }
  
  /**
   * parentPath is the path relative to the root, starting as "", so root/a/B.class is recorded as
   * "a" + separator + "B.class"; the extension test ignores case.
   */
  private void scanDir(File dir, String parentPath) {
    if (!dir.isDirectory()) {
      if(dir.getName().toLowerCase().endsWith(".class")){
        mClassList.add(parentPath);  
      }
    } else {
      String[] namelist = dir.list();
      String fullPath = dir.getAbsolutePath();
      // list returns null when the directory cannot be read, and that subtree is then skipped.
      if(namelist == null)return;
      for(int i=0;i<namelist.length;i++){
        File file = new File(fullPath + File.separator + namelist[i]);
        scanDir(file, parentPath.length()>0?(parentPath + File.separator + namelist[i]):namelist[i]);
      }
    }
  }
  
  public void close() throws IOException {
    if (mJarFile != null) {
      mJarFile.close();
    }
  }

  public File getFileObject() {
    return mFileObject;
  }

  public String toString() {
    // Directory mode shows the separator-terminated root, archive mode the ZipFile name.
    return mIsPath?mClasspath:mJarFile.getName();    
  }

  private void test1() throws IOException {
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

  private void testListAll() {
    for(int i=0;i<mClassList.size();i++){
      System.out.println(mClassList.elementAt(i));
    }
  }

  /**
   * Stops at the first name that readClass cannot read, since its IOException propagates.
   */
  private void testAll() throws IOException {
    for(int i=0;i<mClassList.size();i++){
      readClass((String)mClassList.elementAt(i));
    }
  }

  /**
   * Needs a path in args[0], lists its classes and prints each name.
   */
  public static void main(String[] args) throws IOException{
    ClassJarReader jr = null;
    try {
      jr = new ClassJarReader(args[0]);
      jr.listClasses();
      jr.testListAll();
    } catch(IOException e){
      e.printStackTrace();
    }
  }


}
