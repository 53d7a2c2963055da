/*
 * Stand-in for the company's application servers, which are not part of this project: a small
 * TCP server base and the program that starts the three stand-ins (string service, Object Server
 * and IMS mainframe) on this machine.
 */
package sicg.standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class StandInServer implements Runnable {
	private ServerSocket server;

	/** Listens on all local addresses; port 0 takes a free port. */
	protected StandInServer(int port) throws IOException {
		server = new ServerSocket(port);
	}

	/** Answers the requests of one client until it closes its connection. */
	protected abstract void serve(Socket socket) throws IOException;

	public int getPort() {
		return server.getLocalPort();
	}

	public StandInServer start() {
		new Thread(this, getClass().getSimpleName()).start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	/** Accepts clients, each served on its own thread. */
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread handler = new Thread(() -> {
					try (socket) {
						serve(socket);
					} catch (IOException e) {
						// the client went away: its connection is closed
					}
				});
				handler.setDaemon(true);
				handler.start();
			} catch (IOException e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	/** Starts the three stand-ins: [stringPort [objectPort [imsPort]]], by default 10002 10001 10003. */
	public static void main(String[] args) throws IOException {
		int[] ports = { 10002, 10001, 10003 };
		for (int i = 0; i < args.length && i < ports.length; i++)
			ports[i] = Integer.parseInt(args[i]);
		StandInServer[] servers = { new StringServiceStandIn(ports[0]), new ObjectServerStandIn(ports[1]),
				new IMSStandIn(ports[2]) };
		for (StandInServer server : servers) {
			server.start();
			System.out.println(server.getClass().getSimpleName() + " listening on port " + server.getPort());
		}
	}
}
