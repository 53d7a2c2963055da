/*
 * Runs the object-service clients against one local object server shared by all tests. Pooled and
 * single connections ask for TIME, whose content is a Date that must lie between the call's start
 * and its return, and for an unknown service, which must come back as UNKNOWN_SERVICE. A TestPeer
 * that answers too slowly then checks that a retry with no time left ends in
 * InterruptedIOException.
 */
package sicg.objectservice;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sicg.TestPeer;
import sicg.objectservice.client.ConnectionPool;
import sicg.objectservice.client.ObjectReplyContainer;
import sicg.objectservice.client.ServerError;
import sicg.objectservice.client.SimpleConnection;
import sicg.standin.ObjectServerStandIn;
import sicg.standin.StandInServer;

class ObjectServiceJobsTest {
	static StandInServer server;

	@BeforeAll
	static void startStandIn() throws Exception {
		server = new ObjectServerStandIn(0).start();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		server.close();
	}

	/**
	 * before is taken ahead of the request, so the server time must fall between it and the moment
	 * of the check; the reply's text is the failure message.
	 */
	static void assertServerTime(ObjectReplyContainer reply, long before) {
		assertFalse(reply.hasError(), reply.toString());
		long time = ((Date) reply.getContent()).getTime();
		assertTrue(time >= before && time <= System.currentTimeMillis(), reply.toString());
	}

	/** The calls TimeClient makes: a one-connection pool to this host's name. */
	@Test
	void timeClientGetsTheServerTime() throws Exception {
		// Unlike the other tests, the address is this machine's name rather than loopback.
		ConnectionPool pool = new ConnectionPool(InetAddress.getLocalHost(), server.getPort(), "Test", 1);
		long before = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			assertServerTime(pool.request("TIME", 5000L, "Test", Long.valueOf(System.currentTimeMillis())), before);
		pool.close();
	}

	@Test
	void connectionsAnswerTimeAndRefuseUnknownServices() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		// Both values of setConnected go through the same checks, each on a new connection that is
		// closed at the end.
		for (boolean connected : new boolean[] {true, false}) {
			SimpleConnection connection = new SimpleConnection(local, server.getPort(), "client");
			connection.setConnected(connected);
			long before = System.currentTimeMillis();
			ObjectReplyContainer reply = connection.request("TIME", 5000, "user", new int[] {1, 2});
			assertServerTime(reply, before);
			// The reply text joins service, client id, user id, the error text and the content
			// with ':'; for TIME the error text is "Ok".
			assertEquals("TIME:client:user:Ok:" + reply.getContent(), reply.toString());
			ObjectReplyContainer unknown = connection.request("NOPE", 5000, "user", null);
			assertTrue(unknown.hasError());
			assertEquals(ServerError.UNKNOWN_SERVICE, unknown.getError());
			assertEquals("NOPE:client:user:Le service demandé est introuvable:null", unknown.toString());
			connection.close();
		}
		ConnectionPool pool = new ConnectionPool(local, server.getPort(), "client", 2);
		// With 0 as the lower bound this only checks that the time is not in the future.
		assertServerTime(pool.request("TIME", 5000, "user", null), 0);
		assertTrue(pool.request("NOPE", 5000, "user", null).hasError());
		pool.close();
	}

	@Test
	void retryWithNoDelayLeftTimesOut() throws Exception {
		// The first connection gets DRIBBLE and every later one SILENT, so the retry meets a peer
		// that never answers. DRIBBLE takes 4 × 100 ms = 400 ms, while the request allows 200 ms.
		try (TestPeer peer = new TestPeer(TestPeer.DRIBBLE, TestPeer.SILENT)) {
			SimpleConnection connection = new SimpleConnection(InetAddress.getLoopbackAddress(), peer.getPort(), "client");
			connection.setConnected(true);
			// the first try fails after 400 ms, more than the whole delay
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(InterruptedIOException.class,
					() -> connection.request("TIME", 200, "user", null)));
		}
	}
}
