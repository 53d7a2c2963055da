package sicg.stringservice.client;

import java.io.Serializable;

/**
 *<p/>Une instance de ServerError est une erreur en provenance d'un serveur de service.</p> 
 */
public class ServerError implements Serializable{
	/**
	 * Errors are compared by code alone, never by message.
	 */
	private String message;
	private int code;
	
	private ServerError(int code,String message) {
		this.code=code;
		this.message=message;
	}
	/** Le message du service s'est déroulé correctement.*/
	public static final ServerError OK=new ServerError(0,"Ok");
	/** Erreur inattendue dans la gestion de la connexion client. */
	public static final ServerError CLIENT_HANDLER_UNEXPECTED_EXCEPTION =
		new ServerError(-4,"Erreur inattendue dans la gestion de la connexion client");
	/** Le délai de traitement de la requête est dépassé. */
	public static final ServerError DELAY_EXPIRED=
		new ServerError(-3,"Le délai de traitement de la requête est expiré");
	/** La file d'attente des resquêtes du serveur est pleine. */
	public static final ServerError SERVER_TOO_BUSY=
		new ServerError(-1,"La file d'attente des demandes est pleine");
	/**  Le serveur a été arrêté pendant le traitement de la requête.*/
	public static final ServerError SERVER_WAS_CLOSED=
		new ServerError(-2,"Le serveur a été arrété pendant le traitement de la requête");
	/** Erreur inattendue lors du traitement de la requete. */
	public static final ServerError PROCESSING_UNEXPECTED_EXCEPTION=
		new ServerError(-5,"Erreur inattendue lors du traitement de la requête");
	/** Le service demande est introuvable. */
	public static final ServerError UNKNOWN_SERVICE=
			new ServerError(-6,"Le service demandé est introuvable");
	/** service forbidden*/
	public static final ServerError FORBIDDEN_SERVICE=
			new ServerError(-7,"Le service demandé est interdit");
	/** le format de la requete n'est pas correct*/
	public static final ServerError INVALID_REQUEST_FORMAT=
			new ServerError(-10,"Format de la requête incorrect");
	/** reception d'un message du serveur invalide.*/
	public static final ServerError INVALID_REPLY_FORMAT=
			new ServerError(-8,"En-tête de réponse incorrect");
	/** erreur serveur non repertoriee. */
	public static final ServerError UNKNOWN_ERROR=
			new ServerError(-9,"Erreur serveur non répertoriée");
	/** Verifie si les deux erreurs ont le meme code.
	@param obj  the reference object with which to compare.
	@return     <code>true</code> if the codes are the same;
	<code>false</code> otherwise.
	*/
	public boolean equals(Object obj) {
		return obj instanceof ServerError && code == ((ServerError)obj).code;
	}
	/** Le code, comme equals. */
	public int hashCode() {
		return code;
	}
	public String toString(){
		return message;
	}
	/**
	 * Renvoie le code de l'erreur present 'this'.
	 * @return the number of the error.
	 */
	public int getCode(){
		return code;
	}
}
