package obvirel.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Logger;

public class UDPUtil {
	private static final Logger logger = Logger.getLogger(UDPUtil.class.getName());

	/*
	 * @param data - byte array to be send over UDP.  It can be empty but not null.
	 */
	public static void sendData(String remoteHost, int remotePort, byte[] data) throws Exception {
		InetAddress remoteAddress = InetAddress.getByName(remoteHost);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			DatagramPacket packet = new DatagramPacket(data, data.length, remoteAddress, remotePort);
			socket.send(packet);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
