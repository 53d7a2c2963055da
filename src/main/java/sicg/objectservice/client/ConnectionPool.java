/*
 * Sends serializable request objects to the object server through a pool of connections and
 * returns the server's ObjectReplyContainer replies. request wraps the caller's content in an
 * ObjectRequestContainer stamped with this pool's client id, then passes it to the nested Adapter.
 * The Adapter supplies the AbstractConnectionPool hooks that open, use and close SimpleConnection
 * instances.
 */
package sicg.objectservice.client;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

import sicg.service.client.AbstractConnectionPool;

public class ConnectionPool {

	private Adapter adapter;
	private String clientId;
	
	public ConnectionPool(InetAddress address, int port, String clientId, int physicalConnectionNumber) {
		adapter = new Adapter(address, port, clientId, physicalConnectionNumber);
		this.clientId = clientId;
	}
	
	public void setSafeThreadMode(boolean mode) {
		adapter.setSafeThreadMode(mode);
	}
	
	public ObjectReplyContainer request(String serviceName, long delayms, String userId, Serializable content) throws IOException {
		return (ObjectReplyContainer) adapter.processRequest(
			new ObjectRequestContainer(serviceName, delayms, clientId, userId, content),
			delayms
		);
	}

	public void close() {
		adapter.close();
	}

	static class Adapter extends AbstractConnectionPool {
		Adapter(InetAddress address, int port, String clientId, int physicalConnectionNumber) {
			super(address, port, clientId, physicalConnectionNumber);
		}

		/**
		 * Each new connection is marked connected, so SimpleConnection keeps its socket open
		 * between requests and retries once, with the remaining delay, after a failed send that is
		 * not a timeout.
		 */
		protected Object openConnection(InetAddress address, int port, String clientId) {
			SimpleConnection connection = new SimpleConnection(address, port, clientId);
			connection.setConnected(true);
			return connection;
		}

		protected Object sendRequest(Object connection, Object request, long delayms) throws IOException {
			return ((SimpleConnection) connection).request((ObjectRequestContainer) request, delayms);
		}

		protected void closeConnection(Object connection) {
			((SimpleConnection) connection).close();
		}
		
		public Object processRequest(Object request, long delayms) throws IOException {
			return super.processRequest(request, delayms);
		}
	}
}
