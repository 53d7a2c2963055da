package sicg.imsservice.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.NoSuchElementException;

import sicg.stringservice.client.ServerError;
import sicg.stringservice.client.StringReply;
import sicg.stringservice.client.StringRequest;
import sicg.stringservice.util.AbstractSocket;
import sicg.stringservice.util.DelimitedFields;
import sicg.stringservice.util.ProtocolAdapter;
import sicg.stringservice.util.StringUtils;

/**
 * Implementation pour le mainframe IMS du protocole de communication entre
 * les services textuels de la SICG et leurs clients.
 */
public class IMSAdapter extends ProtocolAdapter {
	/**
	 * Longueur fixe du nom du service dans le message IMS.
	 */
	private static final int SVCE_NAME_LENGTH = 8;
	/**
	 * Longueur de la chaîne contenant la longueur du buffer de
	 * communication avec le host.
	 */
	protected static final int LENGTH_LENGTH = 6;
	/**
	 * Longueur de la chaîne contenant la code d'erreur renvoyé par le service 
	 */
	private static final int REPLY_ERRCODE_LENGTH = 4;
	/**
	 * Code d'erreur technique du service
	 */
	private static final int TECHNICAL_ERRCODE = 8;
	/**
	 * Code d'erreur fonctionnelle du service
	 */
	private static final int FUNCTIONNAL_ERRCODE = 9;
	
	/**
	 * Constructeur
	 * 
	 * @param address adresse IP du serveur
	 * @param port port TCP/IP sur lequel se connecter
	 * @param clientId identificant du client
	 */
	public IMSAdapter(InetAddress address, int port, String clientId) {
		super(address, port, clientId);
	}
	
	/**
	 * Construit une chaine de requête selon le protocole de communication avec
	 * le mainframe IMS.
	 * Le message est composé en IMS d'une chaine de taille fixe SVCE_NAME_LENGTH
	 * (pour contenir le nom du service). Cet entête est obligatoire, elle est
	 * suivie immédiatement du message proprement dit. La méthode "IMSSocket.send"
	 * se charge de placer correctement l'entête de longueur.
	 * Ex: "ADM004@Prods" -> "ADM004  Prods"
	 * 
	 * @return Le message à envoyer conforme au protocole de communication du mainframe
	 */
	public String buildMessage(StringRequest request, long delayms, String id) {
		// The request must contain an '@'. Without one, indexOf returns -1 and substring(0, -1)
		// throws StringIndexOutOfBoundsException. Only the first '@' splits the message; any later
		// ones stay in the body.
		String reqStr = request.getIPMessage();
		int index = reqStr.indexOf('@');
		String svceName = reqStr.substring(0, index);
		String endOfMessage = reqStr.substring(index + 1);
		// Pads the name with spaces to 8 characters, so "ADM004" gains two trailing spaces before
		// the body is appended.
		svceName = StringUtils.pad(svceName, SVCE_NAME_LENGTH, ' ', false);
		return (new StringBuffer()).append(svceName).append(endOfMessage).toString();			
	}

	/* (non-Javadoc)
	 * @see ProtocolAdapter#createSocket()
	 */
	public AbstractSocket createSocket() throws IOException {
		// Each call opens a new TCP connection to the configured address and port.
		return new IMSSocket(new Socket(address, port));
	}

	/**
	 * Construit une réponse StringReply en fonction du buffer reçu du mainframe.
	 * En cas d'erreur technique du mainframe, un message d'erreur approprié
	 * est contruit. En cas d'erreur fonctionnelle, le code fonctionnel est lu
	 * dans le premier champ des données.
	 * 
	 * @return un objet StringReply encapsulant un code et un tableau de
	 * 			champs résultats.
	 */
	public StringReply buildReply(String reply, String id) {
		// Any path that does not reach the OK assignment keeps this value. That includes a reply
		// shorter than 4 characters and a code that is not numeric.
		ServerError error = ServerError.INVALID_REPLY_FORMAT;
		int functCode = 0;
		DelimitedFields fields = null;
		if (reply.length() >= REPLY_ERRCODE_LENGTH) {
			try {
				int errCode = Integer.parseInt(reply.substring(0, REPLY_ERRCODE_LENGTH));
				// Code 8 discards the body. Any other numeric code, not only 0 and 9, is treated
				// as a valid reply.
				if (errCode == TECHNICAL_ERRCODE) {
					error = ServerError.UNKNOWN_ERROR;
				}
				else {
					fields = new DelimitedFields(reply.substring(REPLY_ERRCODE_LENGTH), '@');
					/*
					 * Les erreurs fonctionnelles ne sont pas considérées comme des erreurs de réponses
					 */
					if (errCode == FUNCTIONNAL_ERRCODE)
						functCode = Integer.parseInt(fields.nextField());
					error = ServerError.OK;
				}
			}
			catch (NumberFormatException e) {
			}
			catch (NoSuchElementException e) {
			}
		}
		// Only OK replies carry fields, so a failed parse never exposes a partly read field list.
		if (!error.equals(ServerError.OK))
			fields = null;
		return new StringReply(error, functCode, fields);
	}
}
