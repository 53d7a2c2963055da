/*
 * Formats requests as '@2@' plus the delay, '@', the client identifier, '@' and the unchanged
 * request string, so delay 5000, client C1 and ADM004@Prods give @2@5000@C1@ADM004@Prods; replies
 * still go through the inherited buildReply.
 */
package sicg.imsservice.util;

import java.net.InetAddress;

import sicg.stringservice.client.StringRequest;

public class IMSAdapterV2 extends IMSAdapter {
	public IMSAdapterV2(InetAddress address, int port, String clientId) {
		super(address, port, clientId);
	}
	
	public String buildMessage(StringRequest request, long delayms, String id) {
		StringBuffer buffer = new StringBuffer();
		// delimiter
		buffer.append('@');
		// protocol version
		buffer.append("2");
		// delimiter
		buffer.append('@');
		// delay
		buffer.append(delayms);
		// delimiter
		buffer.append('@');
		// client identifier
		buffer.append(clientId);
		// delimiter
		buffer.append('@');
		// and finally the request String
		buffer.append(request.getIPMessage());
		return buffer.toString();
	}
}
