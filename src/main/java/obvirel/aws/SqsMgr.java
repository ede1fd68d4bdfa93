/*
 * Wraps one SQS queue. The constructor builds a client, optionally points it at a custom endpoint,
 * and resolves the queue URL that every later send, receive, delete and attribute call uses.
 * Received messages stay in the queue until deleteSqsMsg is called with their receipt handle, so a
 * consumer receives with sqsGetOneMsg, processes the message, then deletes it. shutdown releases
 * the client.
 */
package obvirel.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SqsMgr
{
	// Names an endpoint for the client, e.g. http://127.0.0.1:9324 (else the environment variable AWS_SQS_ENDPOINT); unset, the SDK's default is used.
	public final static String ENDPOINT_PROPERTY = "aws.sqs.endpoint";

	private AmazonSQS sqs;

	// The AWS queue URL
	private String jobQueueUrl;
	private int visibilityTimeout;


	public SqsMgr(AWSCredentials cred, String queueName, int visibilityTimeout) throws Exception
	{
		sqs = new AmazonSQSClient(cred);
		// The system property takes precedence over the environment variable. With neither set,
		// endpoint is null and the client keeps its default.
		String endpoint = System.getProperty(ENDPOINT_PROPERTY, System.getenv("AWS_SQS_ENDPOINT"));
		if (endpoint != null)
			sqs.setEndpoint(endpoint);

		// createQueue returns the URL of the queue with this name and creates the queue if it is
		// absent, so the name need not exist beforehand.
		jobQueueUrl = sqs.createQueue(new CreateQueueRequest(queueName)).getQueueUrl();
		this.visibilityTimeout = visibilityTimeout;
	}

	public void shutdown()
	{
		sqs.shutdown();
	}

	public void sqsSend(String message) throws Exception
	{
		sqs.sendMessage(new SendMessageRequest(jobQueueUrl, message));
	}

	// Get one msg at a time. If there is none just return null
	public Message sqsGetOneMsg() throws Exception
	{
		// Get one msg
		ReceiveMessageRequest request = new ReceiveMessageRequest(jobQueueUrl).withMaxNumberOfMessages(1);
		// A zero or negative value keeps the queue's own visibility timeout for the message.
		if (visibilityTimeout > 0)
			 request.withVisibilityTimeout(visibilityTimeout);
		List<Message> messages = sqs.receiveMessage(request).getMessages();
		return messages.size() == 0 ? null : messages.get(0);
	}

	// Get count of msgs without deletion
	public List<Message> sqsPeekMsgs(int count) throws Exception
	{
		// Peeked messages stay hidden for five seconds, which keeps later receives in this loop
		// from returning them again. They reappear afterwards because nothing deletes them.
		int visibilityTimeout = 5;
		ReceiveMessageRequest request = new ReceiveMessageRequest(jobQueueUrl).
			withMaxNumberOfMessages(count).withVisibilityTimeout(visibilityTimeout);

		List<Message> list = new ArrayList<>();
		int recvCount = 0;
		while (recvCount < count)
		{
			// One receive returns at most 10 messages.
			request.setMaxNumberOfMessages(Math.min(count - recvCount, 10));
			List<Message> messages = sqs.receiveMessage(request).getMessages();
			// An empty receive ends the loop, so fewer than count messages may come back. For
			// example, count 25 with enough messages waiting takes receives of 10, 10 and 5.
			if (messages.size() == 0)
				break;
			list.addAll(messages);
			recvCount += messages.size();
		}

		return list;
	}

	public List<String> getQueues() throws Exception
	{
		ListQueuesResult result = sqs.listQueues(); // no filter
		return result.getQueueUrls();
	}

	public Map<String, String> getQueueAttrs(Set<String> attrs) throws Exception
	{
		GetQueueAttributesRequest req = new GetQueueAttributesRequest().withQueueUrl(jobQueueUrl).withAttributeNames(attrs);
		GetQueueAttributesResult result = sqs.getQueueAttributes(req);
		return result.getAttributes();
	}

	public Map<String, String> getQueueAttrs() throws Exception
	{
		Set<String> attrs = new HashSet<>();
		// "All" asks SQS for every queue attribute.
		attrs.add("All");
		return getQueueAttrs(attrs);
	}


	public void deleteSqsMsg(String receiptHandle) throws Exception
	{
		sqs.deleteMessage(new DeleteMessageRequest(jobQueueUrl, receiptHandle));
	}

}
