/*
 * Load-tests an echo server over TCP with Netty 3: it opens many connections at once, waits until
 * each has either connected or failed, then runs rounds that write one message to every open
 * channel and wait for as many replies as channels. I/O threads update atomic counters through the
 * per-channel handler and call notifyUpdate, while the main thread blocks on the client's monitor
 * in the wait methods and rechecks the counters each time it wakes. startClient must run before
 * makeConnections and sendMsgLoop, and shutdownClient closes the channels before releasing the
 * thread pools.
 */
package obvirel.utest;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class NettyEchoClient
{
    private static final Logger logger = Logger.getLogger(NettyEchoClient.class.getName());

    private ClientBootstrap bootstrap;

    private ChannelFactory channelFactory;

    private String host = "localhost";

    private int port = 8080;

    private long logTime = System.currentTimeMillis();

    /**
     * Defaults are 10000 connections and 20 message rounds; msgPerRound is reset at each round to
     * the number of channels in allChannels.
     */
    int connectionCount = 10000;

    AtomicLong connectedCount = new AtomicLong(0);

    AtomicLong connectFailedCount = new AtomicLong(0);

    int msgRounds = 20;

    long msgPerRound = 0;

    AtomicLong msgCount = new AtomicLong(0);

    AtomicLong writeCount = new AtomicLong(0);

    /**
     * Filled by the handler's channelOpen, this group is what each broadcast writes to and what
     * shutdown closes.
     */
    ChannelGroup allChannels = new DefaultChannelGroup();

    public NettyEchoClient(final String host, final int port)
    {
        this.host = host;
        this.port = port;
    }

    public static void main(final String[] args)
    {
        // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric port
        // NumberFormatException; both are swallowed, leaving localhost and 8080.
        String host = "localhost";
        try
        {
            host = args[0];
        }
        catch (final Exception e)
        {
        }
        int port = 8080;
        try
        {
            port = Integer.parseInt(args[1]);
        }
        catch (final Exception e)
        {
        }

        final NettyEchoClient clientObj = new NettyEchoClient(host, port);
        clientObj.startClient();
        clientObj.makeConnections();
        clientObj.sendMsgLoop();

        try
        {
            Thread.sleep(20000);
        }
        catch (final Exception e)
        {
        }
        clientObj.shutdownClient();
    }

    public void startClient()
    {
        logger.info("echoclient starts");
        // Netty 3 takes a boss executor and a worker executor; cached pools grow as connections
        // need threads.
        channelFactory = new NioClientSocketChannelFactory(
            Executors.newCachedThreadPool(),
            Executors.newCachedThreadPool());

        bootstrap = new ClientBootstrap(channelFactory);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory()
        {
            public ChannelPipeline getPipeline() throws Exception
            {
                // A new handler is made for each channel's pipeline, each pointing back at this
                // client so it can update the shared counters.
                return Channels.pipeline(new EchoClientChannelHandler(NettyEchoClient.this));
            }
        });
        // tcpNoDelay turns off Nagle's algorithm so each small message goes out without waiting to
        // be merged.
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
    }

    private void makeConnections()
    {
        connectedCount.set(0);
        connectFailedCount.set(0);
        long startTime = System.currentTimeMillis();
        // connect only starts each attempt; results arrive later on I/O threads, so completion is
        // awaited separately.
        for (int i = 0; i < connectionCount; ++i)
        {
            connect();
        }
        waitAllConnected();
        long endTime = System.currentTimeMillis();
        // The rate is connections times 1000 over elapsed ms: 10000 connected in 2500 ms logs 4000
        // conn/sec.
        logger.info("Connect Time (ms): " + (endTime - startTime)
            + "  connections: " + connectedCount.get()
            + "  failure: " + connectFailedCount.get()
            + "  conn/sec: " + connectedCount.get() * 1000 / (endTime - startTime));
        logger.info("makeConnections done");
    }

    private void connect()
    {
        final ChannelFuture f = bootstrap.connect(new InetSocketAddress(host, port));
        f.addListener(new ChannelFutureListener()
        {
            public void operationComplete(final ChannelFuture future)
            {
                // Success and failure each bump their own counter, so the wait ends once their sum
                // reaches connectionCount even if some attempts fail.
                if (future.isSuccess())
                {
                    connectedCount.addAndGet(1);
                    notifyUpdate();
                }
                else
                {
                    logger.info("Client connect completed.   isSuccess=" + future.isSuccess()
                        + " isCancelled=" + future.isCancelled()
                        + " cause=" + future.getCause());
                    connectFailedCount.addAndGet(1);
                    notifyUpdate();
                }
            }
        });
    }

    private void sendMsgLoop()
    {
        long totalMsgs = 0;
        long totalTime = 0;
        for (int i = 0; i < msgRounds; ++i)
        {
            writeCount.set(0);
            msgCount.set(0);
            // The expected reply count for this round is fixed before the broadcast, and both
            // counters are reset so each round is measured alone.
            msgPerRound = allChannels.size();
            long startTime = System.currentTimeMillis();
            broadcastMsg("Hello " + i);
            waitAllMsgsEchoed();
            long endTime = System.currentTimeMillis();
            long msgs = msgCount.get();
            totalMsgs += msgs;
            totalTime += endTime - startTime;
        }
        // Throughput uses the summed round times: 20 rounds of 10000 replies over 4000 ms in total
        // logs 50000 msgs/sec.
        logger.info("Total Msg Time (ms): " + (totalTime) + "  msgs/sec: " + 1000 * totalMsgs / totalTime);
        logger.info("sendMsgLoop done");
    }

    public void broadcastMsg(final String msg)
    {
        // The text is encoded as UTF8 into a new buffer and the group writes it to every channel
        // it holds.
        allChannels.write(ChannelBuffers.copiedBuffer(msg, "UTF8"));
    }

    public void shutdownClient()
    {
        logger.info("shutdownClient");
        final ChannelGroupFuture future = allChannels.close();
        future.awaitUninterruptibly();
        channelFactory.releaseExternalResources();
        logger.info("shutdownClient done");
    }

    /**
     * The counters are incremented before notifyUpdate, which needs this monitor, so an update
     * cannot slip between the loop's check and wait(); the while loop also covers wake-ups that do
     * not finish the work.
     */
    public synchronized void waitAllConnected()
    {
        while (connectedCount.get() + connectFailedCount.get() < connectionCount)
        {
            try
            {
                wait();
                // Progress is logged at most every 2 seconds, and only when a wake-up happens.
                if (System.currentTimeMillis() - logTime > 2000)
                {
                    logTime = System.currentTimeMillis();
                    logger.info("(connectedCount + connectFailedCount) < connectionCount ? "
                        + connectedCount.get() + " + " + connectFailedCount.get() + " < " + connectionCount);
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public synchronized void waitAllMsgsEchoed()
    {
        while (msgCount.get() < msgPerRound)
        {
            try
            {
                wait();
                if (System.currentTimeMillis() - logTime > 5000)
                {
                    logTime = System.currentTimeMillis();
                    logger
                        .info("writeCount, msgCount < msgPerRound ? " + writeCount.get() + ", " + msgCount.get() + " < "
                            + msgPerRound);
                }
            }
            catch (final Exception e)
            {
            }
        }
    }

    /**
     * synchronized is required because notify() may only be called by the monitor's owner; it
     * wakes one waiter, and only the main thread waits here.
     */
    public synchronized void notifyUpdate()
    {
        notify();
    }

    public static class EchoClientChannelHandler extends SimpleChannelHandler
    {
        private static final Logger logger = Logger.getLogger(EchoClientChannelHandler.class.getName());

        private NettyEchoClient clientObj;

        public EchoClientChannelHandler(final NettyEchoClient clientObj)
        {
            this.clientObj = clientObj;
        }

        @Override
        public void channelOpen(final ChannelHandlerContext ctx, final ChannelStateEvent e)
        {
            clientObj.allChannels.add(e.getChannel());
        }

        @Override
        public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e)
        {
            ((ChannelBuffer) e.getMessage()).toString("UTF8");

            // Each MessageEvent counts once as a reply, whatever bytes it carries.
            clientObj.msgCount.addAndGet(1);
            clientObj.notifyUpdate();
        }

        @Override
        public void writeRequested(final ChannelHandlerContext ctx, final MessageEvent e) throws Exception
        {
            // Counts each write passing down the pipeline; calling super forwards it so the write
            // still reaches the socket.
            clientObj.writeCount.addAndGet(1);
            super.writeRequested(ctx, e);
        }

        @Override
        public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e)
        {
            e.getChannel().close();
        }
    }
}
