/*
 * Completes a typed file path by listing the directory part of the prefix and keeping entries
 * whose names start with the rest, ignoring case. Matches go into the caller's Vector as absolute
 * paths, with directories ending in a separator, and are sorted. The returned string is the
 * longest case-insensitive common prefix of those paths. With no matches, the input path rebuilt
 * by makePath is returned.
 */
package obvirel.file;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class AutoCompleteFileList implements IAutoCompleteList 
{   
	@Override
	public  String getUniquelyMatchedPrefix(String originalPrefix, Vector matchedPrefixList)
	{
	    File f;
	    String path = "";
	    String fileName = originalPrefix;
		String commonPrefix = null;
	    int iLastPathSep = originalPrefix.lastIndexOf(File.separator);
	    
	    // Falls back to '/' so forward-slash paths still split on platforms whose separator
	    // differs.
	    if (iLastPathSep == -1) 
		{
	        iLastPathSep = originalPrefix.lastIndexOf("/");
	    }
		    
	    if (iLastPathSep > -1) 
		{
	        path = originalPrefix.substring(0,iLastPathSep+1);
	        fileName = originalPrefix.substring(iLastPathSep+1);
	    }
		    
		// With no directory part, the current working directory is listed.
		if (path.length() == 0)
		{
	    	f = new File("");
	    	f = new File(f.getAbsolutePath());
		}
		else
		{
			f = new File(path);
		}
	    
	    String lowerFileName = fileName.toLowerCase();
	    File[] files = f.listFiles();
	    // a path that does not exist or is not a directory has no matches
	    if (files == null)
		{
	    	files = new File[0];
		}
		matchedPrefixList.removeAllElements();
	    for (int i = 0; i < files.length; i++)
		{
	       	File file = files[i];
	       	String lowerName = file.getName().toLowerCase();
	       	
	       	if (lowerName.startsWith(lowerFileName)) {
	       		String fileNameAbsolute = file.getAbsolutePath();
	       		if (file.isDirectory()) {
	       			matchedPrefixList.addElement(fileNameAbsolute + File.separator);
	       		} else {
	       			matchedPrefixList.addElement(fileNameAbsolute);
	       		}
	       		
	       		if (commonPrefix == null) {
	       			commonPrefix = fileNameAbsolute.toLowerCase();
	       		} else {
	       			commonPrefix = getCommonPrefix(commonPrefix, fileNameAbsolute.toLowerCase());
	       		}
		    }
		}
		    
        Collections.sort(matchedPrefixList);
		
		if (matchedPrefixList.size() == 0 ||
			commonPrefix == null ||
			commonPrefix.length() == 0)
		{
	    	commonPrefix = makePath(path, fileName);
	    }
		else
		{
			// commonPrefix was built from lowercased names, so the first sorted match supplies the
			// real casing; e.g. /tmp/Foo.txt and /tmp/foo2 share /tmp/foo and return /tmp/Foo.
			commonPrefix = ((String)matchedPrefixList.elementAt(0)).substring(0,commonPrefix.length());	
	    }

	    return commonPrefix;
	}

	/**
	 * Returns the leading characters s1 and s2 share, compared case-sensitively; empty when the
	 * first characters differ.
	 */
	private String getCommonPrefix(String s1, String s2)
	{
		int i = 0;
		while (i < s1.length() &&
			   i < s2.length() &&
			   s1.charAt(i) == s2.charAt(i))
		{
			i = i + 1;
		}
		if (i == 0)
		{
			return "";
		}
		return s1.substring(0,i);
	}
	
	private String makePath(String path, String fileName)
	{
	    if (path != null && path.length() != 0) 
		{
	        if (path.endsWith("/") || path.endsWith(File.separator)) {
	          fileName = path + fileName;
	        } else {
	          fileName = path + File.separator + fileName;
	        }
	    }
		return fileName;
	}
	
	public static void main(String args[]) {
		AutoCompleteFileList obj = new AutoCompleteFileList();
		
		Vector v = new Vector();
		String prefix = obj.getUniquelyMatchedPrefix(args[0], v);
		
		System.out.println(prefix);
		System.out.println(v);
	}
}
