package sicg.imsservice.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import sicg.stringservice.util.AbstractSocket;

/**
 * Connexion socket avec le mainframe et compatible avec le protocole IMS
 * pour les communications de service en mode transactionel.
 * Les données sont encodées en code page EBCDIC. L'encodage utilisé est
 * Cp297.
 */
public class IMSSocket extends AbstractSocket {

	/**
	 * Cp297 is a single-byte code page, so the character counts in the headers equal byte counts
	 * on the wire.
	 */
	private static final String ENCODING = "Cp297";

	/**
	 * Longueur de la chaine contenant la longueur du buffer de réception noté :
	 * <pre>"<em>llllll</em>"</pre>
	 */
	private static final int INPUT_HEADER_LENGTH = 6;

	/**
	 * Longueur de la chaine contenant la longueur du buffer d'émission noté :
	 * <pre>"<em>llllll</em>"</pre>
	 * On devrait avoir OUTPUT_HEADER_LENGTH <= INPUT_HEADER_LENGTH.
	 */
	private static final int OUTPUT_HEADER_LENGTH = 6;
	
	/**
	 * Chaine semblable à l'entête des messages d'émission mais remplie de
	 * zéro, utilisée pour compléter l'entête à gauche. La variable est
	 * préallouée pour ne pas avoir à la reconstruire à chaque requête
	 * soumise au serveur.
	 * OUTPUT_HEADER_PADDING = "000000"
	 * On devrait avoir OUTPUT_HEADER_LENGTH == OUTPUT_HEADER_PADDING.length
	 */
	private static final char[] OUTPUT_HEADER_PADDING = new char[OUTPUT_HEADER_LENGTH];

	/**
	 * Longueur maximum des buffers de transmission.
	 */
	private static final int MAX_OUTPUT_LENGTH = 32000;
	
	/**
	 * Flux de lecture connecter à la socket
	 */
	private BufferedReader in;
	
	/**
	 * Flux d'écriture connecter à la socket
	 */
	private BufferedWriter out;
	
	// Boite aux lettre de réception de l'entête de message
	private char[] lengthBuffer;
	
	static {
		for (int i = 0; i < OUTPUT_HEADER_PADDING.length; i++)
			OUTPUT_HEADER_PADDING[i] = '0';
	}
	
	/**
	 * Creates a new <code>IMSSocket</code> instance.
	 *
	 * @param socket a <code>Socket</code> value
	 * @exception IOException if an error occurs
	 */
	public IMSSocket(Socket socket) throws IOException {
		super(socket);
	}

	/**
	 * Connecte les flux in et out à la socket
	 *
	 * @exception IOException un exception
	 */
	protected void init() throws IOException {
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ENCODING));
		out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), ENCODING));
		closed = false;
		// Allocated once per socket and reused by every receive.
		lengthBuffer = new char[INPUT_HEADER_LENGTH];
	}

	/**
	 * OVERLOAD super.AbstractSocket.close().
	 * 
	 * Referme les streams et puis la socket.
	 */
	public void close() {
		try {
			in.close();
			out.close();
		} catch (IOException e) {
		}
		super.close();
	}

	/**
	 * Writes the length as six zero-padded decimal digits, then the message, then flushes. A
	 * 42-character message goes out as "000042" followed by the message. The 32000 limit has five
	 * digits, so at least one '0' is always written.
	 */
	public void send(String s) throws IOException {
		int nb = s.length();

		if (nb > MAX_OUTPUT_LENGTH)
			throw new IOException("This protocol doesn't support ouput of more than " + MAX_OUTPUT_LENGTH + " characters");

		// Conversion en chaîne
		String length = Integer.toString(nb);

		// Envoie du padding dans le flux (si necessaire)
		int missing = OUTPUT_HEADER_LENGTH - length.length();
		if (missing > 0)
			out.write(OUTPUT_HEADER_PADDING, 0, missing);
		// Envoie de l'entête et du message
		out.write(length, 0, length.length());
		out.write(s, 0, s.length());
		out.flush();
	}

	/**
	 * Returns null only when the stream ends before any header character. Ending inside the header
	 * or the body throws IOException.
	 */
	public String receive() throws IOException {
		int n;
		
		// Attente d'une entête et premier contrôle de comportement serveur 
		n = in.read(lengthBuffer);
		if (n == -1)
			return null;
		// L'entête peut arriver en plusieurs segments réseau
		for (int read; n < lengthBuffer.length; n += read) {
			read = in.read(lengthBuffer, n, lengthBuffer.length - n);
			if (read == -1)
				break;
		}
		if (n != lengthBuffer.length)
			throw new IOException("Invalid header (the header contains the buffer length)");

		// Conversion de la longueur des entêtes en entier 
		try {
			// The six characters must parse as an integer. "000012" gives 12 and leads to reading
			// exactly 12 characters; "000000" returns an empty string.
			n = Integer.parseInt(new String(lengthBuffer));
		}
		catch (NumberFormatException e) {
			throw new IOException("Invalid header (doesn't contains a number)");
		}

		// Vrai lecture du buffer de réception
		char buffer[] = new char[n];
		// n counts the characters still missing, and buffer.length - n is where the next read
		// lands. With n = 12, a first read of 5 continues at offset 5 with 7 left.
		for (int read; n > 0; n -= read) {
			read = in.read(buffer, buffer.length - n, n);
			if (read == -1)
				throw new IOException("Truncated IMS message");
		}

		// Construction du réponse
		return new String(buffer);
	}
}
