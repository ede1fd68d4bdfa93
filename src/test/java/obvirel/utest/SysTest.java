/*
 * Checks concurrency and logging helpers: BlockingExecutor's limit on outstanding tasks, the order
 * and error handling of RunChain, ThreadRunner start and shutdown for sleeping and busy loops, and
 * LogFormatter output, alone and from two threads at once. Tests that start threads wait for them
 * with timeouts, so a hang fails the test instead of blocking the run.
 */
package obvirel.utest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import junit.framework.TestCase;

import obvirel.sys.BlockingExecutor;
import obvirel.sys.LogFormatter;
import obvirel.sys.RunChain;
import obvirel.sys.ThreadRunner;

public class SysTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}

	// No more than capacity tasks are queued or running at once; the caller waits for a permit.
	public void test_blockingExecutor() throws Exception {
		ExecutorService executor = Executors.newFixedThreadPool(4);
		// A 4-thread pool behind a limit of 2: the pool alone would run 4 at once, so a maximum of
		// 2 shows the limit holds, not the pool.
		BlockingExecutor be = new BlockingExecutor(executor, 2);
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger maxRunning = new AtomicInteger();
		final AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < 8; i++) {
			be.execute(new Runnable() {
				public void run() {
					int now = running.incrementAndGet();
					// The lock makes the read, compare and set of the maximum one step; otherwise
					// two tasks could both read an old maximum and one update would be lost.
					synchronized (maxRunning) {
						maxRunning.set(Math.max(maxRunning.get(), now));
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
					running.decrementAndGet();
					done.incrementAndGet();
				}
			});
		}
		// The loop has ended, so all 8 tasks were handed to the pool; shutdown lets them finish
		// before termination.
		executor.shutdown();
		assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
		assertEquals(8, done.get());
		// The 20 ms sleeps make two tasks overlap, so the maximum reaches 2, not just 1.
		assertEquals(2, maxRunning.get());
		// Tasks given after shutdown are dropped without error.
		be.execute(new Runnable() {
			public void run() {
				done.incrementAndGet();
			}
		});
		assertEquals(8, done.get());
	}

	// A failing link goes to the handler and the chain goes on, lastCall at the end.
	public void test_runChain() {
		final StringBuilder sb = new StringBuilder();
		// Two links from the constructor and one from add, plus lastCall, give the count of 4.
		RunChain chain = new RunChain(new Runnable() {
			public void run() {
				sb.append("1");
			}
		}, new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		}).add(new Runnable() {
			public void run() {
				sb.append("3");
			}
		}).setLastCall(new Runnable() {
			public void run() {
				sb.append("L");
			}
		}).setExceptionHandler(new RunChain.ExceptionHandler() {
			public void handle(RuntimeException e) {
				sb.append("[").append(e.getMessage()).append("]");
			}
		});
		assertEquals(4, chain.getCount());
		chain.run();
		// Link 1 appends 1, link 2 throws and the handler appends [boom], link 3 appends 3, then
		// lastCall appends L.
		assertEquals("1[boom]3L", sb.toString());
	}

	// shutdown() interrupts a sleeping loop and waits for it to end.
	public void test_threadRunner() {
		ThreadRunner runner = new ThreadRunner() {
			public void run() {
				// The loop checks isShutdown after each sleep; an interrupt ends the sleep early,
				// so shutdown need not wait the full 10 seconds.
				while (!isShutdown()) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		// Before startup the runner reports itself shut down.
		assertTrue(runner.isShutdown());
		runner.startup();
		assertFalse(runner.isShutdown());
		// The wait is bounded at 5000 ms; isAlive afterward shows the thread ended within it.
		runner.shutdown(5000);
		assertFalse(runner.isAlive());
	}

	// A loop that only polls isShutdown() still sees shutdown().
	public void test_threadRunnerPolling() throws Exception {
		ThreadRunner runner = new ThreadRunner() {
			public void run() {
				// The empty body neither sleeps nor blocks, so only seeing the shutdown flag from
				// another thread can end the loop.
				while (!isShutdown()) {
				}
			}
		};
		// Daemon, so a loop that never ends cannot keep the JVM alive.
		runner.setDaemon(true);
		runner.startup();
		// Half a second of spinning before shutdown.
		Thread.sleep(500);
		runner.shutdown(2000);
		assertFalse(runner.isAlive());
	}

	// Formatters on two threads at once each print their own record's time.
	public void test_logFormatterThreads() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		ExecutorService pool = Executors.newFixedThreadPool(2);
		for (int t = 0; t < 2; t++) {
			// Thread 0 formats time 0 and thread 1 time 40000000000 ms, so their formatted times
			// differ; 50000 calls each give any mix-up between threads many chances to show.
			final long millis = t * 40000000000L;
			// SimpleDateFormat uses the default time zone here.
			final String time = new SimpleDateFormat("MM-dd.HH:mm:ss").format(new Date(millis));
			pool.execute(new Runnable() {
				public void run() {
					LogFormatter formatter = new LogFormatter();
					LogRecord record = new LogRecord(Level.INFO, "m");
					record.setMillis(millis);
					record.setLoggerName("log");
					for (int i = 0; i < 50000; i++)
						try {
							if (!formatter.format(record).startsWith(time + " "))
								wrong.incrementAndGet();
						} catch (RuntimeException e) {
							wrong.incrementAndGet();
						}
				}
			});
		}
		pool.shutdown();
		assertTrue(pool.awaitTermination(60, TimeUnit.SECONDS));
		assertEquals(0, wrong.get());
	}

	public void test_logFormatter() {
		LogRecord record = new LogRecord(Level.WARNING, "disk low");
		// The name is longer than 30 characters; the expected line keeps only its last 30,
		// ogger.name.of.more.than.thirty.
		record.setLoggerName("a.very.long.logger.name.of.more.than.thirty");
		record.setSourceMethodName("check");
		record.setThrown(new IOException("full"));
		String[] lines = new LogFormatter().format(record).split("\n");
		// After the name come the source method with (), the level and the message.
		assertTrue(lines[0], lines[0].endsWith(" ogger.name.of.more.than.thirty check() WARNING: disk low"));
		// The thrown exception goes on the second line, after a fixed prefix.
		assertEquals("Throwable Exception: java.io.IOException: full", lines[1]);
	}

	public static void main(String argv[]) {
		TestUtil.runTests(SysTest.class);
	}
}
