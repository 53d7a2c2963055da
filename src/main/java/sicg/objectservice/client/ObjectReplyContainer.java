package sicg.objectservice.client;

import java.io.Serializable;

import sicg.objectservice.util.ArrayPrinter;

/**
 * This class models the reply sent back to a client computer by the Object Server.
 */
public class ObjectReplyContainer implements Serializable {
	/**
	 * These fields form the serialized reply read by SimpleConnection. With no declared
	 * serialVersionUID, changing them changes the default one, and the client and server copies
	 * must match to deserialize.
	 */
	private String serviceName;
	private String clientId;
	private String userId;
	private Serializable content;
	private ServerError error;

	/**
	 * Constructeur
	 * 
	 * @param serviceName
	 * @param clientId
	 * @param userId
	 * @param content
	 * @param error
	 */
	public ObjectReplyContainer(
		String serviceName,
		String clientId,
		String userId,
		Serializable content,
		ServerError error
	) {
		this.serviceName = serviceName;
		this.clientId = clientId;
		this.userId = userId;
		this.content = content;
		this.error = error;
	}
	
	/**
	 * Converts the reply into a String.
	 * 
	 * @return A string with a format designed for trace in system logs.
	 */   
	public String toString() {
		// Trace format is "service:client:user:error:content". A null user id prints as "null".
		StringBuffer s = new StringBuffer();
		s.append(getServiceName()).append(":").append(getClientId()).append(":").append(getUserId()).append(":");
		s.append(getError()).append(":");
		ArrayPrinter.appendTo(getContent(), s);
		return s.toString();
	}
	
	/**
	 * Return the name of the service for which the reply was generated.
	 * 
	 * @return The service name
	 */
	public String getServiceName() {
		return serviceName;
	}
		
	/**
	 * Returns the identity of the process for which the reply have been generated.
	 * 
	 * @return The client identity
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Returns the identity of the user for which the reply have been generated.
	 * If no user identity was specified in the query, the value is null.
	 * 
	 * @return The user identity.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * The error must not be null, or this throws NullPointerException.
	 */
	public boolean hasError() {
		return !error.equals(ServerError.OK);
	}

	/**
	 * Retrieve the response content.
	 * It is the caller's responsability to correctly handle all and every response.
	 * 
	 * @return Whatever Object the service passed to the server
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * Retrun the error associated to this reply.
	 * 
	 * @return One of the error listed in "ServerError". ServerError.OK if nothing went wrong.
	 */
	public ServerError getError() {
		return error;
	}
}
