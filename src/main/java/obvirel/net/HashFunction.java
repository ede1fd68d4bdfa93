package obvirel.net;

public interface HashFunction {
	/**
	 * @param key
	 * @return	hash value of key
	 * @throws Exception
	 */
	public int hash(byte[] key) throws Exception;
}
