/*
 * Exercises the string-service clients and tools against two local servers shared by all tests:
 * one speaks the string protocol, the other the IMS framing. TestPeer peers add cases that answer
 * slowly, in pieces or never. Requests mix a string holding reserved characters, an int, a boolean
 * and a two-element array, and assertUpperCased checks the whole reply. The command-line tools run
 * in a child JVM on this test's class path, so their printed output and usage messages can be
 * checked.
 */
package sicg.stringservice.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sicg.TestPeer;
import sicg.imsservice.util.IMSSocket;
import sicg.standin.IMSStandIn;
import sicg.standin.StandInServer;
import sicg.standin.StringServiceStandIn;
import sicg.stringservice.test.ToUpperASCIIClient;
import sicg.stringservice.util.ErrorCodes;
import sicg.stringservice.util.StringSocket;

class StringServiceJobsTest {
	static StandInServer server, ims;
	static InetAddress local = InetAddress.getLoopbackAddress();
	/**
	 * JUnit gives each test a fresh temporary directory for its trace and result files.
	 */
	@TempDir Path dir;

	@BeforeAll
	static void startStandIns() throws Exception {
		server = new StringServiceStandIn(0).start();
		ims = new IMSStandIn(0).start();
	}

	@AfterAll
	static void stopStandIns() throws Exception {
		server.close();
		ims.close();
	}

	/** Runs a program as a user does, in its own JVM, and returns what it printed. */
	static String run(String mainClass, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, so it loads the same compiled
		// classes.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		// Standard error is merged into the output, so errors and usage text come back as well.
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	static StringRequest mixedRequest(String service) {
		StringRequest request = new StringRequest(service);
		request.addField("a@b_c");
		request.addField(42);
		request.addField(true);
		request.add(new String[] {"x", "y\nz"});
		return request;
	}

	/**
	 * TOUPPER upper-cases every string, including the one whose '@' and '_' had to be mangled and
	 * the array element with a newline, and leaves the int and the boolean as they were.
	 */
	static void assertUpperCased(StringReply reply) {
		assertFalse(reply.hasError(), reply.toString());
		assertEquals("A@B_C", reply.nextField());
		assertEquals(42, reply.getNextInt());
		assertTrue(reply.getNextBoolean());
		assertArrayEquals(new String[] {"X", "Y\nZ"}, reply.getNextStringArray());
		assertFalse(reply.hasMoreFields());
	}

	@Test
	void toUpperClientMakesItsThousandCalls() throws Exception {
		// PORT is a static field of the client, set by reflection to point it at the local server.
		// Its output goes to a captured stream, and the finally block restores System.out even if
		// main throws.
		Field port = ToUpperASCIIClient.class.getDeclaredField("PORT");
		port.setAccessible(true);
		port.set(null, server.getPort());
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ToUpperASCIIClient.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed.contains(" : PHRASE À METTRE EN MAJUSCULES, AINSI QUE LES ACCENTS ÉÈÊÙÀÖÏÜ ET DES CHIFFRES 123"), printed);
		assertTrue(printed.contains("1000 appels effectués en "), printed);
	}

	@Test
	void simpleConnectionInBothModes() throws Exception {
		for (boolean connected : new boolean[] {true, false}) {
			SimpleConnection connection = new SimpleConnection(local, server.getPort(), "Test");
			connection.setConnected(connected);
			// Each connection makes two requests, so the second one runs on whatever the first
			// left open.
			assertUpperCased(connection.request(mixedRequest("TOUPPER"), 5000));
			assertUpperCased(connection.request(mixedRequest("TOUPPER"), 5000));
			StringReply unknown = connection.request(mixedRequest("NOPE"), 5000);
			assertTrue(unknown.hasError());
			assertEquals(ErrorCodes.UNKNOWN_SERVICE, unknown.getError().getCode());
			connection.close();
		}
	}

	@Test
	void poolSharesOneConnectionBetweenTwoThreads() throws Exception {
		// In both thread modes, a one-connection pool takes 100 calls from two threads at once. A
		// failure inside a thread would not fail the test by itself, so each one is collected and
		// checked after the joins.
		for (boolean safe : new boolean[] {true, false}) {
			ConnectionPool pool = new ConnectionPool(local, server.getPort(), "Test", 1);
			pool.setSafeThreadMode(safe);
			List<Throwable> failures = new CopyOnWriteArrayList<>();
			Runnable calls = () -> {
				try {
					for (int i = 0; i < 50; i++)
						assertUpperCased(pool.request(mixedRequest("TOUPPER"), 5000));
				} catch (Throwable e) {
					failures.add(e);
				}
			};
			Thread first = new Thread(calls), second = new Thread(calls);
			first.start();
			second.start();
			first.join();
			second.join();
			assertEquals(List.of(), failures);
			// The pool must still work after the concurrent calls.
			assertEquals(ServerError.UNKNOWN_SERVICE, pool.request(mixedRequest("NOPE"), 5000).getError());
			pool.close();
		}
	}

	@Test
	void poolWaiterThatGivesUpTakesNoConnection() throws Exception {
		// each reply comes 600 ms after its request
		try (TestPeer slow = new TestPeer(socket -> {
			StringSocket inOut = new StringSocket(socket);
			while (true) {
				String message = inOut.receive();
				Thread.sleep(600);
				// The reply repeats the request's second field, its sequence number, then code 0
				// with no fields.
				inOut.send(message.split("@")[1] + "@0@");
			}
		})) {
			ConnectionPool pool = new ConnectionPool(local, slow.getPort(), "Test", 1);
			ExecutorService threads = Executors.newFixedThreadPool(2);
			Callable<StringReply> call = () -> pool.request(new StringRequest("SLOW"), 5000);
			Future<StringReply> holder = threads.submit(call);
			Thread.sleep(100);
			Future<StringReply> waiter = threads.submit(call);
			Thread.sleep(100);
			assertThrows(InterruptedIOException.class, () -> pool.request(new StringRequest("SLOW"), 150));
			assertFalse(holder.get().hasError());
			assertFalse(waiter.get().hasError());
			assertFalse(pool.request(new StringRequest("SLOW"), 2000).hasError());
			threads.shutdown();
			pool.close();
		}
	}

	@Test
	void retryWithNoDelayLeftTimesOut() throws Exception {
		try (TestPeer peer = new TestPeer(TestPeer.DRIBBLE, TestPeer.SILENT)) {
			SimpleConnection connection = new SimpleConnection(local, peer.getPort(), "Test");
			connection.setConnected(true);
			// the first try fails after 400 ms, more than the whole delay
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(InterruptedIOException.class,
					() -> connection.request(mixedRequest("TOUPPER"), 200)));
		}
	}

	@Test
	void imsProtocolsReachTheMainframe() throws Exception {
		SimpleConnection connection = new SimpleConnection(local, ims.getPort(), "Test");
		// Only the known protocol numbers are accepted.
		assertThrows(IllegalArgumentException.class, () -> connection.setProtocol(3));
		for (int protocol : new int[] {SimpleConnection.IMS_PROTOCOL, SimpleConnection.IMS_PROTOCOL_V2}) {
			connection.setProtocol(protocol);
			connection.setConnected(true);
			assertUpperCased(connection.request(mixedRequest("TOUPPER"), 5000));
			// Over IMS an unknown service comes back as UNKNOWN_ERROR, because the mainframe
			// answers with its technical-error code.
			assertEquals(ServerError.UNKNOWN_ERROR, connection.request(mixedRequest("NOPE"), 5000).getError());
		}
		connection.close();
	}

	@Test
	void imsReplyInSegmentsOnConnectionsTheMainframeCloses() throws Exception {
		// each connection answers one request, its length header in two segments, then closes
		try (TestPeer mainframe = new TestPeer(socket -> {
			new IMSSocket(socket).receive();
			OutputStream out = socket.getOutputStream();
			out.write("000".getBytes("Cp297"));
			out.flush();
			Thread.sleep(100);
			out.write("0090000HELLO".getBytes("Cp297"));
			out.flush();
		})) {
			SimpleConnection connection = new SimpleConnection(local, mainframe.getPort(), "Test");
			connection.setProtocol(SimpleConnection.IMS_PROTOCOL);
			connection.setConnected(true);
			// The second request finds its earlier connection closed by the peer.
			for (int i = 0; i < 2; i++)
				assertEquals("HELLO", connection.request(mixedRequest("TOUPPER"), 5000).nextField());
			connection.close();
		}
	}

	@Test
	void traceRequesterReplaysWithTwoThreads() throws Exception {
		File trace = dir.resolve("trace.txt").toFile();
		// Each trace line holds tab-separated columns; the second is the id, which the output
		// repeats first, and the sixth is the message to replay.
		Files.writeString(trace.toPath(), "1\t7\tx\tx\tx\t1@0@5000@Test@TOUPPER@hello@\n"
				+ "2\t8\tx\tx\tx\t1@1@5000@Test@TOUPPER@a@b@\n");
		String output = run("sicg.stringservice.client.TraceRequester", "-file", trace.getPath(), "-port",
				Integer.toString(server.getPort()), "-hostAddress", "127.0.0.1", "-threads", "2");
		// Two threads may finish in either order, so each line is matched by its id. A line holds
		// the id, a number, the message and, in the fourth column, the code followed by each field
		// in brackets.
		String[] lines = output.trim().split("\n");
		assertEquals(2, lines.length, output);
		for (String line : lines) {
			String[] fields = line.split("\t");
			assertEquals(4, fields.length, line);
			Long.parseLong(fields[1]);
			assertEquals(fields[0].equals("7") ? "0[HELLO]" : "0[A][B]", fields[3], line);
		}
		// Given only -file, the tool prints its usage.
		assertTrue(run("sicg.stringservice.client.TraceRequester", "-file", trace.getPath()).startsWith("usage "));
	}

	@Test
	void finishedRequesterLeavesTheSharedTraceOpen() throws Exception {
		// Both requesters read one shared reader. Finalizing one must not close it, so the other
		// can still replay both lines.
		BufferedReader reader = new BufferedReader(new StringReader("1\t7\tx\tx\tx\t1@0@5000@Test@TOUPPER@hello@\n"
				+ "1\t8\tx\tx\tx\t1@1@5000@Test@TOUPPER@a@b@\n"));
		List<String> replayed = new ArrayList<>();
		TraceRequester finished = new TraceRequester(reader, local, server.getPort());
		TraceRequester running = new TraceRequester(reader, local, server.getPort()) {
			protected void reportProcessed(String mess) {
				replayed.add(mess);
			}

			protected void reportFatalError(Throwable e) {
				replayed.add(e.toString());
			}
		};
		// as the collector does once the first thread has ended
		finished.finalize();
		running.run();
		assertEquals(2, replayed.size(), replayed.toString());
		assertTrue(replayed.get(1).endsWith("\t0[A][B]"), replayed.get(1));
	}

	@Test
	void resultComparatorLogsOnlyDifferingReplies() throws Exception {
		File trace = dir.resolve("trace.txt").toFile();
		// The header line is skipped. Each line carries a request and, after a tab, the reply
		// recorded for it. The first recorded reply matches what the server returns, but the
		// second is in lower case while the server answers HELLO, so only that one is logged after
		// the file's first line.
		Files.writeString(trace.toPath(), "header\n"
				+ "1\t7\tx\tx\tx\t1@0@5000@Test@TOUPPER@a_0b@c@\t0@A_0B@C\n"
				+ "1\t8\tx\tx\tx\t1@1@5000@Test@TOUPPER@hello@\t0@hello\n");
		File result = dir.resolve("result.txt").toFile();
		ResultComparator.main(new String[] {"127.0.0.1", Integer.toString(server.getPort()), trace.getPath(),
				result.getPath()});
		List<String> lines = Files.readAllLines(result.toPath());
		assertEquals(2, lines.size(), lines.toString());
		assertEquals("REQUEST : TOUPPER\tID : 8\tFILE : 0@hello\t-- HOST : 0@HELLO", lines.get(1));
		// A port that is not a number makes the tool report an error instead of replaying.
		assertTrue(run("sicg.stringservice.client.ResultComparator", "127.0.0.1", "port", trace.getPath())
				.contains("The server port number is wrong"));
	}
}
