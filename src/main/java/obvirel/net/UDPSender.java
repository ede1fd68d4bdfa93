/*
 * Sends UDP datagrams asynchronously through a single worker thread over one socket. The task
 * queue holds at most queueSize packets; when it is full, the oldest pending packet is dropped to
 * make room. sentCount counts successful sends and getPendingCount reports queued packets. Both
 * shutdown methods close the socket and clear the executor.
 */
package obvirel.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import obvirel.sys.Log;

// Sends out UDP packets asynchronously in a queue.
public class UDPSender {
    private static final Logger logger = Logger.getLogger(UDPSender.class.getName());

    private int sentCount = 0;
    
    private final DatagramSocket socket;
    private ThreadPoolExecutor executor;
    
    public UDPSender(int queueSize) throws Exception {
    	socket = new DatagramSocket();
        // One thread means packets go out in the order they were queued.
        executor = new ThreadPoolExecutor(
                1,                               // 1 core thread
                1,                               // max threads is 1
                Long.MAX_VALUE,
                TimeUnit.NANOSECONDS,
                new ArrayBlockingQueue(queueSize),       // limit number of tasks in queue
                new ThreadPoolExecutor.DiscardOldestPolicy());   // discard oldest if queue is full
    }

	public void shutDown() {
		try {
			executor.shutdown();
			// Waits up to 10 seconds for queued packets; any still queued after that fail on the
			// closed socket and are logged.
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.severe(logger, e);
		}
		socket.close();
		executor = null;
	}

	public void shutDownNow() {
		try {
			// Queued packets are dropped, and only an in-flight send gets 1 second to finish.
			executor.shutdownNow();
			executor.awaitTermination(1, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.severe(logger, e);
		}
		socket.close();
		executor = null;
	}

	// Queue a packet for sending.
	public void queueForSend(InetAddress remoteAddress, int remotePort, byte[] data) {
		// The packet keeps a reference to data, so the caller must not change the array until it
		// has been sent.
		final DatagramPacket packet = new DatagramPacket(data, data.length, remoteAddress, remotePort);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(packet);
					sentCount++;
				} catch (Exception e) {
					Log.severe(logger, e);
				}
			}
		});
	}
	
	public int getSentCount() {
		return sentCount;
	}
	
	public int getPendingCount() {
		// The packet currently being sent is not in the queue, so it is not counted.
		return executor.getQueue().size();
	}
}
