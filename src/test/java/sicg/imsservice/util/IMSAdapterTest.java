/*
 * Checks both IMS adapter versions without a socket: what buildMessage writes for each layout, and
 * how buildReply turns the mainframe's four-digit code and fields into a StringReply.
 */
package sicg.imsservice.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import sicg.stringservice.client.ServerError;
import sicg.stringservice.client.StringReply;
import sicg.stringservice.client.StringRequest;

class IMSAdapterTest {

	private static StringRequest request() {
		StringRequest request = new StringRequest("ADM004");
		request.addField("Prods");
		request.addField(12);
		return request;
	}

	@Test
	void messagesFollowEachVersionLayout() {
		InetAddress address = InetAddress.getLoopbackAddress();
		// Version 1 pads the service name to eight characters before the '@'-joined fields;
		// version 2 starts with "@2@", the delay and the client id. Neither message carries the
		// sequence number "3".
		assertEquals("ADM004  Prods@12", new IMSAdapter(address, 1, "Test").buildMessage(request(), 5000, "3"));
		assertEquals("@2@5000@Test@ADM004@Prods@12",
				new IMSAdapterV2(address, 1, "Test").buildMessage(request(), 5000, "3"));
	}

	@Test
	void repliesMapTheMainframeCodes() {
		IMSAdapter adapter = new IMSAdapter(InetAddress.getLoopbackAddress(), 1, "Test");
		StringReply ok = adapter.buildReply("0000HELLO@12", "0");
		assertFalse(ok.hasError());
		assertEquals(0, ok.getFunctionalCode());
		assertEquals("HELLO", ok.nextField());
		assertEquals(12, ok.getNextInt());

		assertEquals(ServerError.UNKNOWN_ERROR, adapter.buildReply("0008whatever", "0").getError());

		// Code 0009 is followed by a functional code, here 17; the reply fields start after its
		// '@'.
		StringReply functional = adapter.buildReply("0009" + "17@detail", "0");
		assertFalse(functional.hasError());
		assertEquals(17, functional.getFunctionalCode());
		assertEquals("detail", functional.nextField());

		// "00" is too short for a four-digit code, and "00x1" is not a number.
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("00", "0").getError());
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("00x1A", "0").getError());
	}
}
