/*
 * Holds a flat array of S3 object triples (key, version id, size as text) for one bucket and
 * deletes them through batched multi-object delete requests. After batchDelete, callers read
 * progress from the public counters completed, error, totalSize and exception. These counters are
 * added to and never reset.
 */
package obvirel.aws;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest.KeyVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obvirel.str.StrUtil;

/** 
 * Utility class to help delete a collection of {keyVerisonArray}
 *
 */
public class S3DeletePack implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String bucket;
	private String[] keyVerisonArray; // Divided as a long array of "key version size"

	public int completed;
	public int error;
	public long totalSize;
	public String exception;


	public S3DeletePack(String bucket, String[] keyVerisonArray) {
		// The length must be a multiple of three so that index i maps to slots 3i, 3i+1 and 3i+2;
		// for example, 6 strings hold 2 objects.
		if (bucket == null || keyVerisonArray == null || (keyVerisonArray.length%3) != 0)
			throw new IllegalArgumentException();

		this.bucket = bucket;
		this.keyVerisonArray = keyVerisonArray;
	}


	public int getTotal()
	{
		return keyVerisonArray.length / 3;
	}


	public String getKey(int index)
	{
		return keyVerisonArray[index * 3];
	}


	public String getVersion(int index)
	{
		return keyVerisonArray[index * 3 + 1];
	}


	public String getSize(int index)
	{
		return keyVerisonArray[index * 3 + 2];
	}


	public long getBatchSize(int startIndex, int count)
	{
		long total = 0;

		for (int i = 0; i < count; i ++)
		{
			int index = startIndex + i;
			// A size that fails to parse counts as 0.
			total += StrUtil.toLong(getSize(index), 0L);
		}

		return total;
	}


	private List<KeyVersion> toKeyList(int startIndex, int count)
	{
		List<KeyVersion> list = new ArrayList<>();

		for (int i = 0; i < count; i ++)
		{
			int index = startIndex + i;
			String key = getKey(index);
			String version = getVersion(index);
			list.add(new KeyVersion(key, version));
		}

		return list;
	}


	/**
	 * batchSize must be positive for the loop to advance.
	 */
	public void batchDelete(AmazonS3Client s3, int batchSize)
	{
		int n = getTotal();
		for (int i = 0; i < n; i += batchSize)
		{
			int count;
			// With n=7 and batchSize 3, the batches have sizes 3, 3, then 1.
			if (n - i > batchSize)
				count = batchSize;
			else
				count = n - i;

			try {
				s3.deleteObjects(new DeleteObjectsRequest(bucket).withKeys(toKeyList(i, count)).withQuiet(true));
				completed += count;
				totalSize += getBatchSize(i, count);
	        } catch (Throwable e) {
	        	// A failed request counts its whole batch as errors and keeps only the latest
	        	// message. The loop then continues with the next batch.
	        	error += count;
	        	exception=e.getMessage();
	        }
		}
	}

}
