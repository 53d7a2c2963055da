package sicg.objectservice.client;

import java.io.Serializable;

import sicg.objectservice.util.ArrayPrinter;

/**
 * This container class exclusively used between the client computer and the server
 * encloses a request that will be processed by a service executed on the server. 
 */
public class ObjectRequestContainer implements Serializable {
	/**
	 * Sent with writeObject by SimpleConnection. As with the reply, this field layout is the
	 * serialized form and must match the server's copy.
	 */
	private String serviceName;
	private long delayms;
	private String clientId;
	private String userId;
	private Serializable content;    	
	
	/**
	 * Constructor
	 * 
	 * @param serviceName
	 * @param delayms
	 * @param clientId
	 * @param userId
	 * @param content
	 */
	public ObjectRequestContainer(
		String serviceName,
		long delayms,
		String clientId,
		String userId,
		Serializable content
	) {
		this.serviceName = serviceName;
		this.delayms = delayms;
		this.clientId = clientId;
		this.userId = userId;
		this.content = content;
	}

	/**
	 * Converts the request into a String.
	 * 
	 * @return A string with a format designed for trace in system logs.
	 */     
	public String toString() {
		StringBuffer s = new StringBuffer();
		// Trace format is "service:delay:client:user:content". For example, "ADM004:5000:C1:null:"
		// is followed by the content when no user id is set.
		s.append(serviceName).append(":").append(Long.toString(getDelay())).append(":").append(getClientId()).append(":").append(getUserId()).append(":");
		ArrayPrinter.appendTo(getContent(), s);
		return s.toString();
	}
	
	/**
	 * Returns the maximum time during which a reply can reach the client computer.
	 * 
	 * @return The expected timeout for the reply
	 */
    public long getDelay() {
    	// Can be zero or negative, because SimpleConnection stores the remaining delay before
    	// clamping it for the socket.
    	return delayms;
    }
    
    /**
     * This method is used only by the adapters. Its a way to transmite the request
     * the time a client can wait for a reply, i.e. the total processing time minus
     * the time already consumed before (transmission, various processings)
     * 
     * @param newDelay
     */
    public void setDelay(long newDelay) {
    	// Called on every send attempt, so a retry carries the time left rather than the original
    	// delay. The same request object is mutated and resent.
    	delayms = newDelay;
    }
    
	/**
	 * This methods gives back the name of the service that should process the
	 * request.
	 * 
	 * @return The service name
	 */
	public String getServiceName() {
   		return serviceName;
	}
	
	/**
	 * Returns the identity of the request creator process. Its an opaque value
	 * managed between the two.
	 * 
	 * @return	The identity of the client process
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Returns the identity of the user at the origin of the request if there is anyone.
	 * The value of the identity is specific to each application and is treated as
	 * an opaque value. This identity can be used in the service to apply specific
	 * business restrictions.
	 * 
	 * @return	The user identity
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Returns the request object. The type of the object is indeterminate,
	 * it will have to be cast to be used.
	 * 
	 * @return The contenu of the request
	 */
	public Object getContent() {
		return content;
	}
}
