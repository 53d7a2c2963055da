package sicg;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server for the tests on a free port that behaves as a real peer may and the stand-ins do not:
 * its n-th connection is served by the n-th handler, the last handler serving the rest.
 */
public class TestPeer {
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

	public static ServerSocket start(Handler... handlers) throws IOException {
		ServerSocket server = new ServerSocket(0);
		daemon(() -> {
			try {
				for (int i = 0;; i++) {
					Socket socket = server.accept();
					Handler handler = handlers[Math.min(i, handlers.length - 1)];
					daemon(() -> {
						try (socket) {
							handler.serve(socket);
						} catch (Exception e) {
							// the client went away
						}
					});
				}
			} catch (IOException e) {
				// the test closed the server
			}
		});
		return server;
	}

	static void daemon(Runnable body) {
		Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
	}
}
