/*
 * Stand-in for the string-service application server: reads newline-terminated messages
 * version@id@delay@clientId@SERVICE@field...@ and answers id@code@field...@. It serves TOUPPER
 * (each field upper-cased); any other service gets ErrorCodes.UNKNOWN_SERVICE.
 */
package sicg.standin;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;
import java.util.NoSuchElementException;

import sicg.stringservice.util.CommunicationInfo;
import sicg.stringservice.util.DelimitedFields;
import sicg.stringservice.util.ErrorCodes;
import sicg.stringservice.util.Mangler;
import sicg.stringservice.util.StringSocket;

public class StringServiceStandIn extends StandInServer {

	public StringServiceStandIn(int port) throws IOException {
		super(port);
	}

	protected void serve(Socket socket) throws IOException {
		StringSocket inOut = new StringSocket(socket);
		try {
			while (true)
				inOut.send(answer(inOut.receive()));
		} catch (EOFException e) {
			// the client closed its connection
		} finally {
			inOut.close();
		}
	}

	static String answer(String message) {
		DelimitedFields fields = new DelimitedFields(message, '@');
		String id = "";
		try {
			fields.skipField();
			id = fields.nextField();
			Long.parseLong(fields.nextField());
			fields.skipField();
			if (!message.endsWith("@"))
				throw new IllegalArgumentException();
			// the last '@' ends the message, it opens no field
			fields = new DelimitedFields(message.substring(0, message.length() - 1), '@');
			for (int i = 0; i < 4; i++)
				fields.skipField();
			if (!fields.nextField().equals("TOUPPER"))
				return id + "@" + ErrorCodes.UNKNOWN_SERVICE + "@";
			return id + "@" + ErrorCodes.OK + "@" + toUpper(fields);
		} catch (NoSuchElementException | IllegalArgumentException e) {
			return id + "@" + ErrorCodes.INVALID_REQUEST_FORMAT + "@";
		}
	}

	/** The TOUPPER service: each remaining field decoded, upper-cased, encoded, and followed by '@'. */
	static String toUpper(DelimitedFields fields) {
		Mangler mangler = CommunicationInfo.mangler;
		StringBuffer result = new StringBuffer();
		while (fields.hasMoreFields())
			result.append(mangler.mangle(mangler.unmangle(fields.nextField()).toUpperCase(Locale.ROOT))).append('@');
		return result.toString();
	}
}
