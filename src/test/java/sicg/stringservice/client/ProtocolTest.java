/*
 * Checks the string protocol without a network: a StringRequest's IP message read back field by
 * field through a StringReply, and how DefaultAdapter frames a request and sorts replies into
 * results and errors.
 */
package sicg.stringservice.client;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import sicg.stringservice.util.DelimitedFields;

class ProtocolTest {

	@Test
	void requestFieldsReadBackThroughReply() {
		StringRequest request = new StringRequest("SVC");
		request.addField("a@b_c\n");
		request.addField(-42);
		request.addField(true);
		request.addField(false);
		request.add(new String[] {"x@", "y"});
		request.addField("no");
		String message = request.getIPMessage();
		// '@' becomes "_0", '_' is doubled and '\n' becomes "_1". The booleans are written as 1
		// and 0, and the array as its length 2 followed by its elements.
		assertEquals("SVC@a_0b__c_1@-42@1@0@2@x_0@y@no", message);

		// The reply reads the request's own message, so the service name is skipped first.
		StringReply reply = new StringReply(ServerError.OK, 0, new DelimitedFields(message, '@'));
		reply.skipField();
		assertEquals("a@b_c\n", reply.nextField());
		assertEquals(-42, reply.getNextInt());
		assertTrue(reply.getNextBoolean());
		assertFalse(reply.getNextBoolean());
		assertArrayEquals(new String[] {"x@", "y"}, reply.getNextStringArray());
		// "no" is not a boolean field, so getNextBoolean throws; the assertion after it shows that
		// no field remains.
		assertThrows(IllegalArgumentException.class, reply::getNextBoolean);
		assertFalse(reply.hasMoreFields());
	}

	@Test
	void defaultAdapterBuildsAndDecodes() throws Exception {
		DefaultAdapter adapter = new DefaultAdapter(InetAddress.getLoopbackAddress(), 1, "Test");
		StringRequest request = new StringRequest("TIME");
		request.addField("x");
		// A leading 1, then the sequence number 7, the delay, the client id, the service and the
		// field, each followed by '@'.
		assertEquals("1@7@5000@Test@TIME@x@", adapter.buildMessage(request, 5000, "7"));

		StringReply good = adapter.buildReply("7@3@A_0B@C@", "7");
		assertFalse(good.hasError());
		assertEquals(3, good.getFunctionalCode());
		assertEquals("A@B", good.nextField());
		assertEquals("C", good.nextField());
		assertFalse(good.hasMoreFields());
		assertEquals("0", adapter.buildReply("7@0@", "7").toString());

		// Rejected in turn: a sequence number other than the one sent, a last field without its
		// trailing '@', a code that is not a number, and a reply cut after the sequence number.
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("8@0@A@", "7").getError());
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("7@0@A", "7").getError());
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("7@x@A@", "7").getError());
		assertEquals(ServerError.INVALID_REPLY_FORMAT, adapter.buildReply("7@", "7").getError());
		// A negative code maps to a ServerError (-6 is UNKNOWN_SERVICE), and that error's text
		// becomes the reply's text.
		StringReply failed = adapter.buildReply("7@-6@", "7");
		assertTrue(failed.hasError());
		assertEquals(ServerError.UNKNOWN_SERVICE, failed.getError());
		assertEquals(ServerError.UNKNOWN_SERVICE.toString(), failed.toString());
	}
}
