/*
 * Checks the net classes: how ConsistentHash spreads keys and keeps them stable, an empty ring, a
 * UDPServer fed by UDPSender and UDPUtil over loopback, and NodeAddr's string form. The UDP test
 * finds a free port by binding and closing a probe socket. It then starts the server with a
 * handler that records each packet and stops the server by sending a packet the handler refuses.
 */
package obvirel.utest;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import obvirel.net.ConsistentHash;
import obvirel.net.NodeAddr;
import obvirel.net.UDPSender;
import obvirel.net.UDPServer;
import obvirel.net.UDPUtil;

public class NetTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}

	// Each node gets a share of the keys; removing a node moves only its own keys, and adding it
	// back returns them.
	public void test_consistentHash() throws Exception {
		// With 3000 keys over three nodes, the check below asks each node for more than 500 keys,
		// which is half of an even share.
		ConsistentHash<String> ch = new ConsistentHash<String>(new ConsistentHash.SimpleHashFunction(), 100,
			Arrays.asList("nodeA", "nodeB", "nodeC"));
		Map<String, String> first = new HashMap<String, String>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < 3000; i++) {
			String node = ch.get(("key" + i).getBytes("UTF-8"));
			first.put("key" + i, node);
			// containsKey covers a node's first key, when the map has no count for it yet.
			counts.put(node, counts.containsKey(node) ? counts.get(node) + 1 : 1);
		}
		for (String node : Arrays.asList("nodeA", "nodeB", "nodeC"))
			assertTrue(node + " " + counts.get(node), counts.get(node) > 500);
		ch.remove("nodeB");
		for (int i = 0; i < 3000; i++) {
			String node = ch.get(("key" + i).getBytes("UTF-8"));
			assertFalse("nodeB".equals(node));
			// Keys that were on nodeB move elsewhere; every other key must stay on its first node.
			if (!"nodeB".equals(first.get("key" + i)))
				assertEquals(first.get("key" + i), node);
		}
		ch.add("nodeB");
		for (int i = 0; i < 3000; i++)
			assertEquals(first.get("key" + i), ch.get(("key" + i).getBytes("UTF-8")));
	}

	public void test_consistentHashEmpty() throws Exception {
		ConsistentHash<String> ch = new ConsistentHash<String>(new ConsistentHash.SimpleHashFunction(), 10,
			new ArrayList<String>());
		// An empty ring returns null instead of throwing.
		assertNull(ch.get(new byte[] {1}));
	}

	// UDPServer passes what UDPSender and UDPUtil send to its handler until a packet starting with
	// 's' stops it, as UDPServerTest and UDPSenderTest do by hand.
	public void test_udpServerWithSender() throws Exception {
		// Binding to port 0 and closing at once yields a port number that was free a moment ago,
		// for the server to take.
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		final List<String> received = new ArrayList<String>();
		UDPServer server = new UDPServer();
		server.startup(port, 4, new UDPServer.PacketHandler() {
			// Runs on server threads, so the list is locked; returning false for a packet that
			// starts with 's' ends the server.
			public boolean handle(DatagramPacket packet, UDPServer server) {
				synchronized (received) {
					received.add(new String(packet.getData(), 0, packet.getLength()));
				}
				return packet.getData()[0] != 's';
			}
		});
		UDPSender sender = new UDPSender(10);
		for (int i = 0; i < 3; i++)
			sender.queueForSend(InetAddress.getLoopbackAddress(), port, ("abc" + i).getBytes());
		// Waits until the sender's queue is empty before shutting it down, so all three packets
		// have been handed off.
		while (sender.getPendingCount() > 0)
			Thread.sleep(1);
		sender.shutDown();
		assertEquals(3, sender.getSentCount());
		UDPUtil.sendData(InetAddress.getLoopbackAddress().getHostAddress(), port, "def".getBytes());
		// The pause keeps def ahead of stop in the recorded list.
		Thread.sleep(200);
		UDPUtil.sendData(InetAddress.getLoopbackAddress().getHostAddress(), port, "stop".getBytes());
		server.waitForShutdown(5000);
		synchronized (received) {
			assertEquals(Arrays.asList("abc0", "abc1", "abc2", "def", "stop"), received);
		}
		// The server closed its socket, so the port is free again.
		new DatagramSocket(port).close();
	}

	// A node prints its own addresses.
	public void test_nodeAddrString() throws Exception {
		NodeAddr node = new NodeAddr();
		for (String[] ip : new String[][] {{"privateIP", "10.0.0.1"}, {"publicIP", "1.2.3.4"}}) {
			// privateIP and publicIP are set by reflection; the ports are never set, so both print
			// as 0.
			Field field = NodeAddr.class.getDeclaredField(ip[0]);
			field.setAccessible(true);
			field.set(node, ip[1]);
		}
		assertEquals("10.0.0.1:0, 1.2.3.4:0", node.toString());
	}

	public static void main(String argv[]) {
		TestUtil.runTests(NetTest.class);
	}
}
