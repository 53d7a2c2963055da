/*
 * Stand-in for the IMS mainframe: IMSSocket frames (6-digit length, Cp297). A version 1 message
 * is the service name padded to 8 characters then the '@'-separated fields; a version 2 message
 * is @2@delay@clientId@SERVICE@field... The reply is a 4-digit code then the fields: 0000 and the
 * TOUPPER result, or 0008 (technical error) for any other service.
 */
package sicg.standin;

import java.io.IOException;
import java.net.Socket;
import java.util.NoSuchElementException;

import sicg.imsservice.util.IMSSocket;
import sicg.stringservice.util.DelimitedFields;

public class IMSStandIn extends StandInServer {

	public IMSStandIn(int port) throws IOException {
		super(port);
	}

	protected void serve(Socket socket) throws IOException {
		IMSSocket inOut = new IMSSocket(socket);
		try {
			for (String message = inOut.receive(); message != null; message = inOut.receive())
				inOut.send(answer(message));
		} finally {
			inOut.close();
		}
	}

	static String answer(String message) {
		DelimitedFields fields;
		String service;
		try {
			if (message.startsWith("@")) {
				fields = new DelimitedFields(message, '@');
				// skips "@2@delay@clientId@"
				for (int i = 0; i < 4; i++)
					fields.skipField();
				service = fields.nextField();
			} else {
				int length = Math.min(8, message.length());
				service = message.substring(0, length).trim();
				fields = new DelimitedFields(message.substring(length), '@');
			}
		} catch (NoSuchElementException e) {
			return "0008";
		}
		if (!service.equals("TOUPPER"))
			return "0008";
		String result = StringServiceStandIn.toUpper(fields);
		return "0000" + (result.isEmpty() ? "" : result.substring(0, result.length() - 1));
	}
}
