package obvirel.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;

import obvirel.io.FileUtil;
import obvirel.str.StrUtil;

/**
 * AWS utilities
 * <p>
 * Setup/Config:<br/>
 * To use any of the AWS services need to supply accessKeyId and secretKey,
 * either directly or through the AWS_ACCESS_KEY_ID/AWS_SECRET_ACCESS_KEY
 * configuration entries.
 *
 */

public class AwsUtil
{
	// For getCredentials
	public final static String AWS_ACCESS_KEY_ID = "AWS_ACCESS_KEY_ID";
	public final static String AWS_SECRET_ACCESS_KEY = "AWS_SECRET_ACCESS_KEY";

	/**
	 * Both parts must be non-empty; a key id without a secret counts as no credentials.
	 */
	public static final boolean hasUserCredentials(String userAccessKeyId, String userSecretAccessKey)
	{
		return !StrUtil.isEmpty(userAccessKeyId) && !StrUtil.isEmpty(userSecretAccessKey);
	}


	// If userAccessKeyId/userSecretAccessKey is NOT supplied, the AWS_ACCESS_KEY_ID/AWS_SECRET_ACCESS_KEY is used instead
	// If both userAccessKeyId/userSecretAccessKey and AWS_ACCESS_KEY_ID/AWS_SECRET_ACCESS_KEY are empty, null is returned.
	public static BasicAWSCredentials getCredentials(Configuration cfg)
	{
		return getCredentials(cfg, null, null);
	}


	// If userAccessKeyId/userSecretAccessKey is NOT supplied, the AWS_ACCESS_KEY_ID/AWS_SECRET_ACCESS_KEY is used instead
	// If both userAccessKeyId/userSecretAccessKey and AWS_ACCESS_KEY_ID/AWS_SECRET_ACCESS_KEY are empty, null is returned.
	public static BasicAWSCredentials getCredentials(Configuration cfg, String userAccessKeyId, String userSecretAccessKey)
	{
		BasicAWSCredentials credentials; // The result

		// The user pair wins only as a whole. A partial user pair falls through to the
		// configuration pair.
		if (hasUserCredentials(userAccessKeyId, userSecretAccessKey))
			credentials = new BasicAWSCredentials(userAccessKeyId, userSecretAccessKey);
		else
		{
			// cfg must be non-null whenever user credentials are absent.
			String appAccessKeyId = cfg.getString(AWS_ACCESS_KEY_ID);
			String appSecretAccessKey = cfg.getString(AWS_SECRET_ACCESS_KEY);
			// The configuration pair follows the same both-or-nothing rule; otherwise null is
			// returned.
			credentials = hasUserCredentials(appAccessKeyId, appSecretAccessKey) ? new BasicAWSCredentials(appAccessKeyId, appSecretAccessKey) : null;
		}

		return credentials;
	}


	// Caller is responsible for closing the content stream
	public static S3Object downloadS3Obj(AmazonS3Client s3, String s3bucket, String s3key) throws Exception
	{
		return s3.getObject(s3bucket, s3key);
	}


	public static long uploadFileToS3(AmazonS3Client s3, String s3bucket, String s3key, String contentType, File localFile) throws Exception
	{
		// The size is taken before upload and is also the return value.
		long fileSize = localFile.length();
		BufferedInputStream bis = null;

		try
		{
			ObjectMetadata md = new ObjectMetadata();
			md.setContentType(contentType);
			// The content length is set up front so the SDK can stream the file instead of
			// buffering it to learn its size.
			md.setContentLength(fileSize);

			// Source stream
			bis = new BufferedInputStream(new FileInputStream(localFile));
			// Store it under specified OBJ
			s3.putObject(s3bucket, s3key, bis, md);
		}
		finally
		{
			// The stream is closed even if putObject throws; the exception still propagates.
			FileUtil.close(bis);
		}

		return fileSize;
	}


	public static long uploadStrToS3(AmazonS3Client s3, String s3bucket, String s3key, String str) throws Exception
	{
		// Returns the byte count, not the character count: "é" counts as 2.
		byte[] bytes = str.getBytes("UTF-8");
		BufferedInputStream bis = null;

		try
		{
			ObjectMetadata md = new ObjectMetadata();
			// The declared charset matches the encoding used for the bytes above.
			md.setContentType("text/plain;charset=UTF-8");
			md.setContentLength(bytes.length);

			// Source stream
			bis = new BufferedInputStream(new ByteArrayInputStream(bytes));
			// Store it under specified OBJ
			s3.putObject(s3bucket, s3key, bis, md);
		}
		finally
		{
			FileUtil.close(bis);
		}

		return bytes.length;
	}


	public static String downloadStrFromS3(AmazonS3Client s3, String s3bucket, String s3key) throws Exception
	{
		S3Object s3obj = downloadS3Obj(s3, s3bucket, s3key);
		try
		{
			// Decoded as UTF-8 to match uploadStrToS3.
			return IOUtils.toString(s3obj.getObjectContent(), "UTF-8");
		}
		finally
		{
			FileUtil.close(s3obj);
		}
	}


	public static void uploadJsonToS3(AmazonS3Client s3, String s3bucket, String s3key, Object obj) throws Exception
	{
		String json = new ObjectMapper().writeValueAsString(obj);
		uploadStrToS3(s3, s3bucket, s3key, json);
	}

	public static <T> T downloadJsonFromS3(AmazonS3Client s3, String s3bucket, String s3key, Class<T> objClass) throws Exception
	{
		String json = downloadStrFromS3(s3, s3bucket, s3key);
		ObjectMapper om = new ObjectMapper();
	    // Fails if the stored JSON does not map onto objClass.
	    return om.readValue(json, objClass);
	}

}
