package obvirel.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import obvirel.sys.FreeList;
import obvirel.sys.Log;

/*
 * UDPServer receives incoming packets on a background thread and passes them to a handler.  It does not
 * handle sending of packets.
 */
public class UDPServer {
	public static interface PacketHandler {
		// Returns false if PacketHandler should shutdown the UDPServer.
		public boolean handle(DatagramPacket packet, UDPServer server);
	}

	private static final Logger logger = Logger.getLogger(UDPServer.class.getName());
	private static final int PACKET_SIZE = 1024;
	
	private ServerThread serverThread;

	public void startup(int listenPort, PacketHandler packetHandler) throws Exception {
		startup(listenPort, 0, packetHandler);
	}
	
	// @param freePacketLimit - number of packets allocated in advanced.  Only applies if receiving rate is higher than handler processing rate.
	public void startup(int listenPort, int freePacketLimit, PacketHandler packetHandler) throws Exception {
		serverThread = new ServerThread(this, listenPort, packetHandler, freePacketLimit);
	}
	
	// @param waitTimeMS - how long to wait for handler to return from handle() call.  Set waitTimeMS < 0 to not wait.
	public void shutdown(long waitTimeMS) {
		try {
			if (serverThread != null) {
				serverThread.shutdown(waitTimeMS);
			}
		} catch (Exception e) {
			Log.severe(logger, e);
		}
		serverThread = null;
	}

	// @param waitTimeMS - how long to wait for server thread to stop before timing out.
	public void waitForShutdown(long waitTimeMS) throws Exception {
		if (serverThread != null && waitTimeMS >= 0) {
			serverThread.join(waitTimeMS);
		}
	}

	public void releasePacket(DatagramPacket packet) {
		serverThread.releasePacket(packet);
	}
	
	private static class ServerThread extends Thread {
		private UDPServer server;
		private int listenPort;
		private int receivedCount = 0;
		private PacketHandler handler;
		private DatagramSocket socket;
		private FreeList<DatagramPacket> freePackets;
		private volatile boolean running;

		ServerThread(UDPServer server, int listenPort, PacketHandler h, int freePacketLimit) throws Exception {
			this.server = server;
			this.listenPort = listenPort;
			this.handler = h;
			precreatePackets(freePacketLimit);
			socket = new DatagramSocket(listenPort);
			running = true;
			super.start();
		}

		void shutdown(long waitTimeMS) throws Exception {
			if (running) {
				running = false;
				// Send sentinel packet to wake up thread blocked in calling receive().
				UDPUtil.sendData("localhost", listenPort, "shutdown".getBytes());
				if (waitTimeMS >= 0) {
					join(waitTimeMS);
				}
			}
		}

		@Override
		public void run() {
			while (running) {
				try {
					DatagramPacket packet = freePackets.acquire();
					if (null == packet) {
						byte[] buf = new byte[PACKET_SIZE];
						packet = new DatagramPacket(buf, buf.length);
					}
					socket.receive(packet);
					if (running) {
						receivedCount++;
						if (!handler.handle(packet, server)) {
							running = false;
							break;
						}
					} else {
						break;
					}
				} catch (Exception e) {
					Log.severe(logger, e);
				}
			}
			try {
				socket.close();
			} catch (Exception e) {
				Log.severe(logger, e);
			}

			logger.info("receivedCount: " + getReceivedCount());
			logger.info("ServerThread stopped");
		}
		
		int getReceivedCount() {
			return receivedCount;
		}
		
		void releasePacket(DatagramPacket packet) {
			freePackets.release(packet);
		}

		private void precreatePackets(int limit) {
			byte[] buf;
			List<DatagramPacket> packets = new ArrayList<DatagramPacket>(limit);
			for (int i = 0; i < limit; i++) {
				buf = new byte[PACKET_SIZE];
				packets.add(new DatagramPacket(buf, buf.length));
			}
			freePackets = new FreeList<DatagramPacket>(limit, packets);
		}
	}
}
