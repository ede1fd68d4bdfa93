/*
 * Sends, receives, peeks and deletes messages through SqsMgr on an in-process ElasticMQ server.
 * setUp starts the server on a dynamic port, publishes its address through ENDPOINT_PROPERTY and
 * only then builds SqsMgr for queue jobs; tearDown shuts SqsMgr down before stopping the server
 * and clears the property. Each test gets a new server, so the queue always starts empty.
 */
package obvirel.utest;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import obvirel.aws.SqsMgr;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;

/**
 * SqsMgr against ElasticMQ, an SQS-compatible server started in-process on a free loopback port.
 */
public class SqsMgrTest extends TestCase
{
	private SQSRestServer server;
	private SqsMgr sqs;

	protected void setUp() throws Exception
	{
		server = SQSRestServerBuilder.withInterface("127.0.0.1").withDynamicPort().start();
		int port = server.waitUntilStarted().localAddress().getPort();
		System.setProperty(SqsMgr.ENDPOINT_PROPERTY, "http://127.0.0.1:" + port);
		sqs = new SqsMgr(new BasicAWSCredentials("local", "local"), "jobs", 30);
	}

	protected void tearDown()
	{
		sqs.shutdown();
		server.stopAndWait();
		System.clearProperty(SqsMgr.ENDPOINT_PROPERTY);
	}

	public void testSendReceivePeekDelete() throws Exception
	{
		sqs.sqsSend("a");
		sqs.sqsSend("b");
		sqs.sqsSend("c");
		// Queue attributes come back as strings, hence "3" rather than 3.
		assertEquals("3", sqs.getQueueAttrs().get("ApproximateNumberOfMessages"));

		Message received = sqs.sqsGetOneMsg();
		// Deleting by receipt handle removes the message for good.
		sqs.deleteSqsMsg(received.getReceiptHandle());
		Set<String> bodies = new HashSet<>();
		// Asks for 5 but only the two undeleted messages are visible.
		for (Message m : sqs.sqsPeekMsgs(5))
			bodies.add(m.getBody());
		bodies.add(received.getBody());
		assertEquals(Set.of("a", "b", "c"), bodies);
		// the deleted message is gone; the peeked ones are only hidden for a while
		assertEquals("0", sqs.getQueueAttrs().get("ApproximateNumberOfMessages"));
		assertEquals("2", sqs.getQueueAttrs().get("ApproximateNumberOfMessagesNotVisible"));
		// With every message deleted or hidden, a receive returns null.
		assertNull(sqs.sqsGetOneMsg());
	}

	public void testPeekReturnsAtMostCount() throws Exception
	{
		for (int i = 0; i < 5; i++)
			sqs.sqsSend("m" + i);
		// SQS may answer a receive with fewer messages than asked for: here each answer holds at most 2
		Field field = SqsMgr.class.getDeclaredField("sqs");
		field.setAccessible(true);
		AmazonSQS client = (AmazonSQS) field.get(sqs);
		field.set(sqs, Proxy.newProxyInstance(AmazonSQS.class.getClassLoader(), new Class<?>[] {AmazonSQS.class}, (proxy, method, args) -> {
			if (args != null && args[0] instanceof ReceiveMessageRequest)
			{
				// The clone leaves the caller's request object unchanged.
				ReceiveMessageRequest request = ((ReceiveMessageRequest) args[0]).clone();
				args = new Object[] {request.withMaxNumberOfMessages(Math.min(2, request.getMaxNumberOfMessages()))};
			}
			return method.invoke(client, args);
		}));

		List<Message> peeked = sqs.sqsPeekMsgs(3);
		// Exactly 3 means sqsPeekMsgs keeps receiving after short answers until it has the count,
		// and stops there.
		assertEquals(3, peeked.size());
	}

	public void testPeekOverTen() throws Exception
	{
		for (int i = 0; i < 15; i++)
			sqs.sqsSend("m" + i);
		// one receive gives at most 10 messages
		assertEquals(12, sqs.sqsPeekMsgs(12).size());
	}

	public static void main(String argv[])
	{
		TestUtil.runTests(SqsMgrTest.class);
	}
}
