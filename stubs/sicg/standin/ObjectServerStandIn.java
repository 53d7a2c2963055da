/*
 * Stand-in for the Object Server: reads serialized ObjectRequestContainer objects and writes an
 * ObjectReplyContainer for each. It serves TIME (the content is the server's current time); any
 * other service gets ServerError.UNKNOWN_SERVICE.
 */
package sicg.standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;

import sicg.objectservice.client.ObjectReplyContainer;
import sicg.objectservice.client.ObjectRequestContainer;
import sicg.objectservice.client.ServerError;

public class ObjectServerStandIn extends StandInServer {

	public ObjectServerStandIn(int port) throws IOException {
		super(port);
	}

	protected void serve(Socket socket) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		try {
			while (true) {
				out.writeObject(answer((ObjectRequestContainer) in.readObject()));
				out.flush();
				// forgets the objects written, as the client does, so a long session does not grow
				out.reset();
			}
		} catch (EOFException e) {
			// the client closed its connection
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	static ObjectReplyContainer answer(ObjectRequestContainer request) {
		boolean time = "TIME".equals(request.getServiceName());
		return new ObjectReplyContainer(request.getServiceName(), request.getClientId(), request.getUserId(),
				time ? new Date() : null, time ? ServerError.OK : ServerError.UNKNOWN_SERVICE);
	}
}
