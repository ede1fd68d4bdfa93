/*
 * Lists the common prefixes under a prefix and delimiter in a bucket, paging through truncated
 * listings on demand. The first page is fetched in the constructor. index walks the current page's
 * prefixes and resets to 0 when the next page replaces it.
 */
package obvirel.aws;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;

import java.util.Iterator;
import java.util.List;

/**
 * This is a S3 bucket wrapper that allows iteration of the
 * common prefix path.
 *
 */
public class S3PathIterator implements Iterator<String>
{
	private AmazonS3Client s3;
	private ObjectListing listing;
	private List<String> commonPrefixes;
	private int index;

	public S3PathIterator(AmazonS3Client s3, String bucket, String prefix, String delimiter)
	{
		this.s3 = s3;
		this.listing = s3.listObjects(new ListObjectsRequest().withBucketName(bucket).withPrefix(prefix).withDelimiter(delimiter));
		this.commonPrefixes = listing.getCommonPrefixes();
		this.index = 0;
	}

	public boolean hasNext()
	{
		return hasNextList() || hasNextPath();
	}

	public String next()
	{
		String path = null;
		// Skips pages that have no prefixes. If no page remains, path stays null, so next can
		// return null even after hasNext returned true, because hasNext only knows that a page is
		// truncated.
		while (!hasNextPath())
		{
			if (hasNextList())
			{
				listing = s3.listNextBatchOfObjects(listing);
				commonPrefixes = listing.getCommonPrefixes();
				index = 0;
			}
			else
				break;
		}

		if (hasNextPath())
			path = commonPrefixes.get(index++);

		return path;

	}

	public void remove() { throw new UnsupportedOperationException(); }

	private boolean hasNextList()
	{
		return listing == null || listing.isTruncated();
	}

	private boolean hasNextPath()
	{
		return index < commonPrefixes.size();
	}
}
