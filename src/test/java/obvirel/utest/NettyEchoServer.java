/*
 * Runs a Netty 3 TCP echo server that answers each message with a running byte total followed by
 * the message, and treats messages starting with /cmd/ as commands for stats, disconnecting the
 * caller or shutting the server down. main starts the server and blocks in waitShutdownEvent until
 * a handler calls signalShutdownEvent after acknowledging /cmd/shutdown. It then closes the
 * listening channel, every accepted connection and the thread pools, in that order.
 */
package obvirel.utest;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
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
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class NettyEchoServer
{
    private static final Logger logger = Logger.getLogger(NettyEchoServer.class.getName());

    private ChannelFactory channelFactory;

    Channel listeningChannel;

    private int port = 8080;

    /**
     * Guarded by this object's monitor: set only in signalShutdownEvent and read in
     * waitShutdownEvent.
     */
    private boolean shutdown = false;

    /**
     * Holds accepted connections, added by each handler's channelOpen; its size is the connection
     * count that /cmd/stats reports, and shutdown closes it.
     */
    ChannelGroup allChannels = new DefaultChannelGroup();

    public NettyEchoServer(final int port)
    {
        this.port = port;
    }

    public static void main(final String[] args)
    {
        int port = 8080;
        try
        {
            // Without an argument or with a non-numeric one, the exception is swallowed and port
            // 8080 is kept.
            port = Integer.parseInt(args[0]);
        }
        catch (final Exception e)
        {
        }

        final NettyEchoServer serverObj = new NettyEchoServer(port);
        serverObj.startServer();
        serverObj.waitShutdownEvent();
        serverObj.shutdownServer();
    }

    public void startServer()
    {
        logger.info("echoserver starts");
        channelFactory = new NioServerSocketChannelFactory(
            Executors.newCachedThreadPool(),
            Executors.newCachedThreadPool());

        final ServerBootstrap bootstrap = new ServerBootstrap(channelFactory);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory()
        {
            public ChannelPipeline getPipeline() throws Exception
            {
                // A fresh handler per accepted channel means transferredBytes counts bytes per
                // connection, not for the whole server.
                return Channels.pipeline(new EchoServerChannelHandler(NettyEchoServer.this));
            }
        });
        // The child. prefix applies these options to accepted connections rather than to the
        // listening socket.
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        listeningChannel = bootstrap.bind(new InetSocketAddress(port));
        logger.info("listening at port " + port);
        logger.info("echoserver started");
    }

    public void shutdownServer()
    {
        logger.info("shutdownServer");
        // Closing the listening channel first stops new connections from arriving while existing
        // ones are closed; releasing the executors comes last, after all channels are closed.
        ChannelFuture future = listeningChannel.close();
        future.awaitUninterruptibly();

        final ChannelGroupFuture future2 = allChannels.close();
        future2.awaitUninterruptibly();

        channelFactory.releaseExternalResources();
        logger.info("shutdownServer done");
    }

    public synchronized void waitShutdownEvent()
    {
        // The loop rechecks the flag after every wake-up, and if signalShutdownEvent already ran,
        // the flag is true and no wait happens.
        while (!shutdown)
        {
            try
            {
                wait();
            }
            catch (final Exception e)
            {
            }
        }
    }

    public synchronized void signalShutdownEvent()
    {
        shutdown = true;
        notify();
    }

    public static class EchoServerChannelHandler extends SimpleChannelUpstreamHandler
    {
        private static final Logger logger = Logger.getLogger(EchoServerChannelHandler.class.getName());

        private final AtomicLong transferredBytes = new AtomicLong();

        private NettyEchoServer serverObj;

        public EchoServerChannelHandler(final NettyEchoServer serverObj)
        {
            this.serverObj = serverObj;
        }

        public long getTransferredBytes()
        {
            return transferredBytes.get();
        }

        @Override
        public void channelOpen(final ChannelHandlerContext ctx, final ChannelStateEvent e)
        {
            serverObj.allChannels.add(e.getChannel());
        }

        @Override
        public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e)
        {
            final ChannelBuffer buf = (ChannelBuffer) e.getMessage();
            // The total is updated before the reply is built, so it includes this message: a first
            // message Hello 0 of 7 bytes gets ACK, total=7, a newline, then Hello 0.
            transferredBytes.addAndGet(buf.readableBytes());

            // Each MessageEvent is handled as one message, so a command is recognised only when
            // the bytes of one event begin with /cmd/.
            final String msg = buf.toString("UTF8");

            try
            {
                // Any text without the /cmd/ prefix is echoed; since every command also starts
                // with /cmd/, the later branches only see command text, and unknown commands get
                // ACK unknown cmd.
                if (!msg.startsWith("/cmd/"))
                {
                    final byte ackBytes[] = ("ACK, total=" + transferredBytes + "\n").getBytes("UTF8");
                    final byte[] msgBytes = msg.getBytes("UTF8");
                    // The buffer is sized to exactly the two byte arrays written into it.
                    final ChannelBuffer outbuf = ChannelBuffers.buffer(ackBytes.length + msgBytes.length);
                    outbuf.writeBytes(ackBytes);
                    outbuf.writeBytes(msgBytes);
                    e.getChannel().write(outbuf);
                }
                else if (msg.startsWith("/cmd/stats"))
                {
                    String result = "STAT: connections=" + serverObj.allChannels.size() + "\n";
                    e.getChannel().write(ChannelBuffers.copiedBuffer(result, "UTF8"));
                }
                else if (msg.startsWith("/cmd/disconnect"))
                {
                    String result = "ACK /cmd/disconnect";
                    final ChannelFuture f = e.getChannel().write(ChannelBuffers
                        .copiedBuffer(result, "UTF8"));
                    // The channel is closed from the write's completion listener so the
                    // acknowledgement is sent before the connection goes away.
                    f.addListener(new ChannelFutureListener()
                    {
                        public void operationComplete(final ChannelFuture future)
                        {
                            final Channel ch = future.getChannel();
                            ch.close();
                        }
                    });
                }
                else if (msg.startsWith("/cmd/shutdown"))
                {
                    String result = "ACK /cmd/shutdown";
                    final ChannelFuture f = e.getChannel().write(ChannelBuffers
                        .copiedBuffer(result, "UTF8"));
                    // The shutdown signal likewise waits for the acknowledgement write to
                    // complete, which then lets main proceed to shutdownServer.
                    f.addListener(new ChannelFutureListener()
                    {
                        public void operationComplete(final ChannelFuture future)
                        {
                            serverObj.signalShutdownEvent();
                        }
                    });
                }
                else
                {
                    String result = "ACK unknown cmd\n";
                    e.getChannel().write(ChannelBuffers.copiedBuffer(result, "UTF8"));
                }
            }
            catch (final Exception e2)
            {
                // getBytes with a named charset throws a checked UnsupportedEncodingException,
                // which is why the branches sit in a try; any failure is logged and no reply is
                // sent.
                logger.log(Level.SEVERE, "Error", e2);
            }
        }

        @Override
        public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e)
        {
            // Close the connection when an exception is raised.
            logger.log(
                Level.WARNING,
                "Unexpected exception from downstream.  " + e.toString());
            e.getChannel().close();
        }
    }
}
