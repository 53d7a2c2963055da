package sicg;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import sicg.standin.StandInServer;

/**
 * A server for the tests on a free port that behaves as a real peer may and the stand-ins do not:
 * its n-th connection is served by the n-th handler, the last handler serving the rest.
 */
public class TestPeer extends StandInServer implements AutoCloseable {
	public interface Handler {
		void serve(Socket socket) throws Exception;
	}

	/** Never answers. */
	public static final Handler SILENT = socket -> Thread.sleep(60000);

	/** Sends four bytes, one each 100 ms, then closes the connection. */
	public static final Handler DRIBBLE = socket -> {
		OutputStream out = socket.getOutputStream();
		for (int i = 0; i < 4; i++) {
			Thread.sleep(100);
			out.write('0');
			out.flush();
		}
	};

	private final Handler[] handlers;
	private final AtomicInteger connections = new AtomicInteger();

	public TestPeer(Handler... handlers) throws IOException {
		// Port 0 lets the system pick a free port, so tests never clash on a fixed one.
		super(0);
		this.handlers = handlers;
		start();
	}

	protected void serve(Socket socket) throws IOException {
		try {
			// getAndIncrement numbers connections even when they arrive at once; min sends every
			// connection past the last handler to that handler.
			handlers[Math.min(connections.getAndIncrement(), handlers.length - 1)].serve(socket);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
