package obvirel.file;

import java.util.Vector;

/**
 * Callers pass a Vector that receives the matches; the returned string is the completed path text.
 */
public interface IAutoCompleteList 
{
	/** originalPrefix is a file path. The file being typed/changed.
	 * matchedPrefixList is the list of the files which matched within 
	 * that path.
	 * 
	 * Return value is the file path with common prefix of all those files.
	 * 
	 * Sort of. In case smith, simiths, and simt is listed, then return 'sim'.
	 * But if some of the lists have directories, then things get messy.
	 * 
	 * The function should return the longest common sequence from matched 
	 * prefixlist. 
	 * 
	 * @param originalPrefix as input.  
	 * @param matchedPrefixList as output.
	 * @return
	 */
	public  String getUniquelyMatchedPrefix(String originalPrefix, Vector matchedPrefixList);
}
