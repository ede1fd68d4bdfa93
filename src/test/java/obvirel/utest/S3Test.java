/*
 * Runs AwsUtil uploads and downloads, S3PathIterator listing and S3DeletePack batch deletes
 * against a local HTTP server that answers S3 requests. setUp starts that server on a free port,
 * builds a path-style client for it with fixed credentials and creates the bucket; tearDown shuts
 * the client down and stops the server. The single test writes objects under two prefixes, lists
 * and deletes one prefix, and checks the other survives.
 */
package obvirel.utest;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import obvirel.aws.AwsUtil;
import obvirel.aws.S3DeletePack;
import obvirel.aws.S3DeletePackIterator;
import obvirel.aws.S3PathIterator;
import stubs.s3.S3StandIn;

/**
 * AwsUtil, S3PathIterator and S3DeletePack against the S3 stand-in on a free loopback port.
 */
public class S3Test extends TestCase
{
	private HttpServer server;
	private AmazonS3Client s3;

	protected void setUp() throws Exception
	{
		server = S3StandIn.start(0);
		s3 = (AmazonS3Client) AmazonS3ClientBuilder.standard()
			.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("local", "local")))
			.withEndpointConfiguration(new EndpointConfiguration("http://127.0.0.1:" + server.getAddress().getPort(), "us-east-1"))
			.withPathStyleAccessEnabled(true).build();
		s3.createBucket("bucket");
	}

	protected void tearDown()
	{
		s3.shutdown();
		server.stop(0);
	}

	public void testUploadDownloadListDelete() throws Exception
	{
		File file = File.createTempFile("s3test", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "file body");
		// The return is the byte count: "file body" is 9 bytes.
		assertEquals(9, AwsUtil.uploadFileToS3(s3, "bucket", "data/2024/a.txt", "text/plain", file));
		// é is 2 bytes in UTF-8, so the count is of bytes, not characters.
		assertEquals(2, AwsUtil.uploadStrToS3(s3, "bucket", "data/2025/b.txt", "\u00e9"));
		// Overwriting b.txt leaves two versions of it.
		AwsUtil.uploadStrToS3(s3, "bucket", "data/2025/b.txt", "second");
		AwsUtil.uploadJsonToS3(s3, "bucket", "data/2025/c.json", Map.of("n", 1));
		AwsUtil.uploadStrToS3(s3, "bucket", "other/d.txt", "kept");

		assertEquals("file body", AwsUtil.downloadStrFromS3(s3, "bucket", "data/2024/a.txt"));
		assertEquals("second", AwsUtil.downloadStrFromS3(s3, "bucket", "data/2025/b.txt"));
		assertEquals(Map.of("n", 1), AwsUtil.downloadJsonFromS3(s3, "bucket", "data/2025/c.json", Map.class));

		List<String> dirs = new ArrayList<>();
		// With the / delimiter the iterator yields the prefixes one level below data/, in key
		// order.
		for (S3PathIterator it = new S3PathIterator(s3, "bucket", "data/", "/"); it.hasNext(); )
			dirs.add(it.next());
		assertEquals(List.of("data/2024/", "data/2025/"), dirs);

		// four versions under data/ (b.txt has two), deleted two at a time
		int completed = 0;
		for (S3DeletePackIterator it = new S3DeletePackIterator(s3, "bucket", "data/"); it.hasNext(); )
		{
			S3DeletePack pack = it.next();
			// Each pack deletes its versions in requests of at most 2; completed summed over all
			// packs must reach the four versions.
			pack.batchDelete(s3, 2);
			assertEquals(0, pack.error);
			completed += pack.completed;
		}
		assertEquals(4, completed);
		// No versions remain under data/, so old versions are removed too, not only the current
		// ones.
		assertTrue(s3.listVersions("bucket", "data/").getVersionSummaries().isEmpty());
		assertEquals("kept", AwsUtil.downloadStrFromS3(s3, "bucket", "other/d.txt"));
	}

	public static void main(String argv[])
	{
		TestUtil.runTests(S3Test.class);
	}
}
