/*
 * Exercises UDPSender by queuing datagrams for localhost port 9090, the port UDPServerTest listens
 * on, and then shutting the sender down. The two larger tests poll getPendingCount until it
 * reaches zero before calling shutDown and then print the sent count. Every test prints any
 * exception instead of rethrowing it, so errors are reported in the output rather than failing the
 * test.
 */
package obvirel.utest;

import java.net.InetAddress;

import junit.framework.TestCase;

import obvirel.net.UDPSender;

public class UDPSenderTest
    extends TestCase
{
	protected void setUp()
	{

	}

	protected void tearDown()
	{

	}

	public void test_send1()
	{
		System.out.println("Run test_send1");
		try
		{
			UDPSender uSender = new UDPSender(10);
			String str = "abcd";
			String remoteHost = "localhost";
			int remotePort = 9090;
			uSender.queueForSend(InetAddress.getByName(remoteHost), remotePort, str.getBytes());

			uSender.shutDown();
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public void test_send_shutdown()
	{
		System.out.println("Run test_send_shutdown");
		try
		{
			UDPSender uSender = new UDPSender(10);
			String str = "shutdown";
			String remoteHost = "localhost";
			int remotePort = 9090;
			// The payload "shutdown" starts with 's', which the handler in UDPServerTest treats as
			// the signal to stop its server.
			uSender.queueForSend(InetAddress.getByName(remoteHost), remotePort, str.getBytes());

			uSender.shutDown();
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public void test_send10()
	{
		System.out.println("Run test_send10");
		try
		{
			UDPSender uSender = new UDPSender(10);
			String remoteHost = "localhost";
			int remotePort = 9090;
			for (int i = 0; i < 10; i++)
			{
				String str = "abcd" + i;
				uSender.queueForSend(InetAddress.getByName(remoteHost), remotePort, str.getBytes());
			}
			// Sleeps 1 ms at a time until the sender reports nothing pending, so shutDown runs
			// only after the queue has emptied.
			while (uSender.getPendingCount() > 0)
				Thread.sleep(1);
			uSender.shutDown();
			System.out.println("SentCount: " + uSender.getSentCount());
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public void test_send10000()
	{
		System.out.println("Run test_send10000");
		try
		{
			// The same value is both the sender's constructor argument and the number of messages
			// queued.
			int maxQueueSize = 100000;
			UDPSender uSender = new UDPSender(maxQueueSize);
			String remoteHost = "localhost";
			int remotePort = 9090;
			long startTime = System.currentTimeMillis();
			for (int i = 0; i < maxQueueSize; i++)
			{
				String str = "abcd" + i;
				uSender.queueForSend(InetAddress.getByName(remoteHost), remotePort, str.getBytes());
			}
			while (uSender.getPendingCount() > 0)
				Thread.sleep(1);
			long endTime = System.currentTimeMillis();
			uSender.shutDown();
			System.out.println("SentCount: " + uSender.getSentCount());
			// maxQueueSize*1000 = 100,000,000 fits in an int; dividing by the elapsed milliseconds
			// gives messages per second, so 2,000 ms gives 50,000.
			System.out.println("req/sec: " + (maxQueueSize*1000)/(endTime-startTime));
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public static void main(String[] argv)
	{
		TestUtil.runTests(UDPSenderTest.class);
	}
}
