package sicg.objectservice.client;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

/**
 * This class implements a considerably simplified version of the Object Client.
 * It is a helper class for the ConnectionPool (adapter). It implements a two-way
 * communication dialog.
 */
public class SimpleConnection {
	/**
	 * Adresse du serveur
	 */
	private InetAddress adresse;

	/**
	 * Port TCP/IP du serveur
	 */
	private int port;

	/**
	 * Identificateur du client
	 */
	private String clientId;

	/**
	 * Socket TCP/IP de communication
	 */
	private Socket socket = null;

	/**
	 * Etat de la connexion TCP/IP avec le serveur.
	 */
	private boolean connected;

	/**
	 * Flux sortant de l'objet envoyé au serveur
	 */
	private ObjectOutputStream oos = null;

	/**
	 * Flux entrant de l'objet reçu du serveur
	 */
	private ObjectInputStream ois = null;
	
	/**
	 * Constructeur
	 *
	 * @param adresse
	 * @param port
	 * @param clientId
	 */
	public SimpleConnection(InetAddress adresse, int port, String clientId) {
		// Initialization
		this.adresse = adresse;
		// No socket is opened here. The connection starts in disconnected mode, closing its socket
		// after each request, until setConnected(true) is called.
		this.port = port;
		this.clientId = clientId;
		connected = false;
	}
	
	/**
	 * Set the connection mode.
	 * 
	 * @param newConnected
	 */
    public void setConnected(boolean newConnected) {
    	connected = newConnected;
    }
    
	public ObjectReplyContainer request(
		String serviceName,
		long delayms,
		String userId,
		Serializable content
	) throws IOException {
		// Prior to begging, setup the request data.
		return request(new ObjectRequestContainer(serviceName, delayms, clientId, userId, content), delayms);
	}

	/**
	 * In connected mode, a failed first try on the kept socket is retried once on a new socket
	 * with the remaining time. With 5000 ms and a failure after 1200 ms, the retry gets 3800 ms.
	 * In disconnected mode there is a single try.
	 */
	ObjectReplyContainer request(ObjectRequestContainer request, long delayms) throws IOException {
		long startTime = System.currentTimeMillis();
		ObjectReplyContainer reply = null;

		// The first try is only done if the connection mode is checked
		if (connected) { 
			try {
				reply = tryRequest(request, delayms);
			}
			catch (InterruptedIOException e) {
				// A timeout is not retried
				throw e;
			}
			catch (IOException e) {
			}
		}

		// Otherwise, a new attempt is made with the remaining delay;
		// an IOException is thrown by tryRequest if it fails
		if (reply == null) {
			delayms += startTime - System.currentTimeMillis();
			// A retry with no delay left times out, rather than wait without limit
			if (connected && delayms <= 0)
				throw new InterruptedIOException();
			reply = tryRequest(request, delayms);
		}
		return reply;
	}

	/**
	 * Cette méthode envoie une requête au serveur et extrait une réponse de
	 * ce dernier. Toute condition d'exception provoque une exception et la
	 * fermeture de la socket et des streams.
	 * 
	 * @param request		The request to send
	 * @param delayms	The maximum time to wait for the reply
	 * @return the reply
	 * @exception IOException if any error occurs
	 */
	private ObjectReplyContainer tryRequest(ObjectRequestContainer request, long delayms) throws IOException {
		if (socket == null) {
			socket = new Socket(adresse, port);
			// Creates the outgoing stream; the socket is closed if that fails
			try {
				// Created at once, because the ObjectOutputStream constructor writes the stream
				// header.
				oos = new ObjectOutputStream(socket.getOutputStream());
			}
			catch (IOException e) {
				close();
				throw e;
			}
		}
		
		// Setting the delay on the request ...
		request.setDelay(delayms);
		// setSoTimeout treats 0 as no limit, so a delay of zero or less waits for the reply
		// without a bound.
		if (delayms < 0)
			delayms = 0;
		socket.setSoTimeout((int)delayms);

		// Sending of the request and waiting for the server response
		ObjectReplyContainer reply = null;
		// The input stream is built only after the request is sent. Its constructor blocks until
		// the server's stream header arrives, under the timeout set above.
		try {
			oos.writeObject(request);
			oos.flush();
			// reset clears the table of written objects. A reused, mutated request is then resent
			// with its current state rather than as a back-reference, and sent requests are not
			// kept reachable.
			oos.reset();

			// Reads the returned object from the server
			try {
				// The input stream is created on the first read
				if (ois == null)
					ois = new ObjectInputStream(socket.getInputStream());				
				// Read the reply
				reply = (ObjectReplyContainer) ois.readObject();
			}
			catch (ClassNotFoundException e) {
				throw new IOException(e.getMessage());
			}
		}
		// Closes the connection in case of IOException
		catch (IOException e) {
			// Any IOException, timeouts included, drops the socket. The next try then reconnects
			// instead of reading a late reply to this request.
			close();
			throw e;
		}
		// In disconnected mode, the socket is closed after each request
		finally {
			// In disconnected mode this runs even after success. Calling close() twice is
			// harmless, since it checks for and resets null fields.
			if (!connected)
				close();
		}

		return reply;		
	}

	/**
	 * Ferme la socket et les streams d'entrée et de sortie.
	 * Garantit que les champs socket et streams retournent à null.
	 */
	public void close() {
		// The fields are reset to null even if a close throws, so the next tryRequest opens a new
		// socket.
		try {
			if (socket != null) {
				socket.close();
				if (ois != null)
					ois.close();
				if (oos != null)
					oos.close();
			}
		}
		catch (IOException e) {
		}

		// Reinitialization of the socket variable
		socket = null;
		ois = null;
		oos = null;
	}
}
