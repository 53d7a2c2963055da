/*
 * Accumulates a request body, starting with the mangled service name, to which each field is
 * appended after an '@'. Strings are mangled, integers are written as digits, booleans as 1 or 0,
 * and arrays as their length followed by each element.
 */
package sicg.stringservice.client;

import sicg.stringservice.util.CommunicationInfo;

/**
 *<p/>Une instance de StringRequest est une requete type string.</p> */
public class StringRequest {
	private StringBuffer buffer;
	
	public StringRequest(String serviceName){
		buffer=new StringBuffer(CommunicationInfo.mangler.mangle(serviceName));
	}
	public void addField(String field) {
		buffer.append('@');
		buffer.append(CommunicationInfo.mangler.mangle(field));
	}
	public void addField(int field) {
		buffer.append('@');
		buffer.append(field);
	}
	public void addField(boolean value) {
		addField(value? 1 : 0);
	}
	public void add(String[] strings) {
		addField(strings.length);
		for (int i=0; i<strings.length; i++){
			addField(strings[i]);
		}
	}
	public String getIPMessage() {
		return buffer.toString();
	}
}
