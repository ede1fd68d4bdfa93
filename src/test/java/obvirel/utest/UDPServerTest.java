/*
 * Starts a UDP server on port 9090 whose handler keeps it running until a packet whose first byte
 * is 's' arrives, then waits for the shutdown; test_send_shutdown in UDPSenderTest sends such a
 * packet.
 */
package obvirel.utest;

import java.net.DatagramPacket;

import junit.framework.TestCase;

import obvirel.net.UDPServer;

public class UDPServerTest
    extends TestCase
{
	protected void setUp()
	{

	}

	protected void tearDown()
	{

	}

	public void test_logging_server()
	{
		System.out.println("Run test_logging_server");
		try
		{
			UDPServer udpServer = new UDPServer();
			udpServer.startup(9090, 100000, new UDPServer.PacketHandler()
			{
				public boolean handle(DatagramPacket packet, UDPServer server)
				{
					// a packet starting with 's' stops the server
					boolean shutDown = (packet.getData()[0] == 's');
					return !shutDown;
				}

			});
			udpServer.waitForShutdown(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public static void main(String[] argv)
	{
		TestUtil.runTests(UDPServerTest.class);
	}
}
