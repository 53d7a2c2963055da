/*
 * Builds and parses the default '@'-delimited text protocol. buildMessage writes version "1", the
 * request id, the delay, the client id and the request body, each followed by '@'. buildReply
 * accepts a reply only if it ends with '@', echoes the request id and carries a numeric code,
 * which is mapped to a ServerError. Messages travel over a StringSocket that uses '\n' as
 * delimiter.
 */
package sicg.stringservice.client;

import java.io.IOException;
import java.net.InetAddress;

import sicg.stringservice.util.AbstractSocket;
import sicg.stringservice.util.DelimitedFields;
import sicg.stringservice.util.ErrorCodes;
import sicg.stringservice.util.ProtocolAdapter;
import sicg.stringservice.util.StringSocket;

class DefaultAdapter extends ProtocolAdapter {
	private static final String PROTOCOL_VERSION="1";
	DefaultAdapter(InetAddress address, int port, String clientId) {
		super(address, port, clientId);
	}
	public String buildMessage(StringRequest request, long delayms, String id) {
		StringBuffer buffer= new StringBuffer(PROTOCOL_VERSION);
		buffer.append('@');
		buffer.append(id);
		buffer.append('@');
		buffer.append(delayms);
		buffer.append('@');
		buffer.append(clientId);
		buffer.append('@');
		buffer.append(request.getIPMessage());
		buffer.append('@');
		return buffer.toString();
	}
	
	public AbstractSocket createSocket() throws IOException {
		return new StringSocket(address,port,'\n');
	}
	
	public StringReply buildReply(String reply, String id) {
		ServerError error=ServerError.OK;
		int functCode=0;
		DelimitedFields fields=null;
		// For id "7", a reply "7@0@x@" loses its trailing '@' and splits into three fields; the
		// first must equal "7", and the second, 0, becomes functCode.
		if (reply.length()==0 || reply.charAt(reply.length()-1)!='@') {
			error=ServerError.INVALID_REPLY_FORMAT;
		} else {
			reply=reply.substring(0,reply.length()-1);
			fields=new DelimitedFields(reply,'@');
			if (fields.countFields()<2) {
				error=ServerError.INVALID_REPLY_FORMAT;
			} else {
				String field=fields.nextField();
				try {
					if (!field.equals(id)) {
						error=ServerError.INVALID_REPLY_FORMAT;
					} else {
						field=fields.nextField();
						functCode=Integer.parseInt(field);
						error=ErrorCodes.codeToError(functCode);
					}
				} catch (NumberFormatException e) {
					error=ServerError.INVALID_REPLY_FORMAT;
				}
			}
		}
		// Any error drops the parsed fields, so the StringReply carries none.
		if (!error.equals(ServerError.OK)) fields=null;
		return new StringReply(error, functCode, fields);
	}
}
