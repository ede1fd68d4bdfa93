/*
 * Maps keys to nodes on a hash ring. Each node is placed at nodeDupCount points, each hashed from
 * its toString() plus a replica index, in a TreeMap sorted by hash value. get hashes the key and
 * returns the node at the first point at or above that hash, wrapping to the lowest point when
 * none is higher. SimpleHashFunction folds a SHA-1 digest into an int and reuses one MessageDigest
 * per thread through TlsMap.
 */
package obvirel.net;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import obvirel.sys.TlsMap;

public class ConsistentHash<T> {
	private final HashFunction hashFunction;
	private final int nodeDupCount;		// number of times each node is duplicated to ensure hash distribution
	private final SortedMap<Integer, T> circle = new TreeMap<Integer, T>();

	public ConsistentHash(HashFunction hashFunction, int nodeDupCount, Collection<T> nodes) throws Exception {
		this.hashFunction = hashFunction;
		this.nodeDupCount = nodeDupCount;

		for (T node : nodes) {
			add(node);
		}
	}

	public void add(T node) throws Exception {
		for (int i = 0; i < nodeDupCount; i++) {
			// Replica keys are toString() followed by the index, e.g. "n" gives "n0", "n1" and so
			// on; remove recomputes the same keys, so toString must not change between add and
			// remove.
			int hashValue = hashFunction.hash((node.toString() + i).getBytes("UTF-8"));
			circle.put(hashValue, node);
		}
	}

	public void remove(T node) throws Exception {
		for (int i = 0; i < nodeDupCount; i++) {
			int hashValue = hashFunction.hash((node.toString() + i).getBytes("UTF-8"));
			circle.remove(hashValue);
		}
	}

	public T get(byte[] key) throws Exception {
		if (circle.isEmpty()) {
			return null;
		}
		int hashValue = hashFunction.hash(key);
		// With points 10, 50 and 90, hash 60 gives tailMap {90} and picks 90, while hash 95 gives
		// an empty tailMap and wraps to 10.
		if (!circle.containsKey(hashValue)) {
			SortedMap<Integer, T> tailMap = circle.tailMap(hashValue);
			hashValue = tailMap.isEmpty() ? circle.firstKey() : tailMap.firstKey();
		}
		return circle.get(hashValue);
	}

	/*
	 * Default hash function.
	 */
	public static class SimpleHashFunction implements HashFunction {
		private static final String HASH_DIGEST_ALGORITHM = "SHA-1";
		private static final String TLS_MESSAGE_DIGEST = "CHash-MessageDigest";

		@Override
		public int hash(byte[] key) throws Exception {
			MessageDigest digestObj = getMessageDigest();
			// The digest object is shared by every hash call on this thread, so any leftover state
			// is cleared before use.
			digestObj.reset();
			byte[] digestData = digestObj.digest(key);
			// Arrays.hashCode folds the 20-byte digest into an int, so equal keys always land on
			// the same point.
			return Arrays.hashCode(digestData);
		}

		private static MessageDigest getMessageDigest() throws Exception {
			MessageDigest digestObj = (MessageDigest)TlsMap.get(TLS_MESSAGE_DIGEST);
			if (digestObj == null) {
				digestObj = MessageDigest.getInstance(HASH_DIGEST_ALGORITHM);
				TlsMap.put(TLS_MESSAGE_DIGEST, digestObj);
			}
			return digestObj;
		}
	}
}
