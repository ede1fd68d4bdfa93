/*
 * Walks every object version under a prefix in a bucket, one listing page per next call, and wraps
 * each page as an S3DeletePack ready for batchDelete. The first next issues the list request and
 * later calls fetch the following batch, so listing serves as the paging cursor.
 */
package obvirel.aws;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListVersionsRequest;
import com.amazonaws.services.s3.model.S3VersionSummary;
import com.amazonaws.services.s3.model.VersionListing;

import java.util.Iterator;
import java.util.List;

/**
 * This is a S3 bucket wrapper that allows iteration of the
 * KeyVersion
 *
 */
public class S3DeletePackIterator implements Iterator<S3DeletePack>
{
	private AmazonS3Client s3;
	private String bucket;
	private String prefix;
  private VersionListing listing;

	public S3DeletePackIterator(AmazonS3Client s3, String bucket, String prefix)
	{
		this.s3 = s3;
		this.bucket = bucket;
    this.prefix = prefix;
	}

	public boolean hasNext()
	{
    // Returns true before any page is fetched, so even an empty bucket gets one next call; after
    // that, it returns true only while the last page was truncated.
    return (listing == null || listing.isTruncated());
	}


	public S3DeletePack next()
	{
    if (listing == null)
    {
      listing = s3.listVersions(new ListVersionsRequest().withBucketName(bucket).withPrefix(prefix));
    }
    else
    {
      listing = s3.listNextBatchOfVersions(listing);
    }

    return packKeyVersions(listing.getVersionSummaries());
	}


	public void remove() { throw new UnsupportedOperationException(); }

	
	// Helper to package a list of "S3VersionSummary" into "String[keyversionSize]"
	//
	private S3DeletePack packKeyVersions(List<S3VersionSummary> versionSummaries)
	{
		S3DeletePack pack;

		// An empty page yields null, so callers must check the pack before using it.
		if (versionSummaries == null || versionSummaries.size() == 0)
			pack = null;
		else
		{
			// Uses three slots per version, in the key, version, size layout that S3DeletePack
			// indexes.
			String[] array = new String[versionSummaries.size() * 3];
			int i = 0;
			for (S3VersionSummary objectSummary : versionSummaries)
			{
				array[i++] = objectSummary.getKey();
				array[i++] = objectSummary.getVersionId();
				array[i++] = String.valueOf(objectSummary.getSize());
			}

      pack = new S3DeletePack(bucket, array);
		}

		return pack;
	}
}
