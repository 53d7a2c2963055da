/*
 * Sends a "TIME" request through a pool of one physical connection to the server named by optional
 * host and port arguments, defaulting to the local host on port 10001. It prints the first reply's
 * content, then repeats the same request a million times before printing a final message.
 */
package sicg.objectservice.test;

import java.net.InetAddress;

import sicg.objectservice.client.ConnectionPool;
import sicg.objectservice.client.ObjectReplyContainer;

public class TimeClient {
	
	public static void main(String[] args) {
		try {
			InetAddress address = InetAddress.getLocalHost();
			int port = 10001;
			if (args.length >0 ) {
				address = InetAddress.getByName(args[0]);
			}
			if (args.length > 1) {
				port = Integer.parseInt(args[1]); 
			}
			
			ConnectionPool pool = new ConnectionPool(address, port, "Test" ,1);
			
			// Each request allows 5000 ms and carries the current time as its argument.
			ObjectReplyContainer rep = pool.request("TIME", 5000L, "Test", new Long(System.currentTimeMillis()));
			
			System.out.println(rep.getContent());
			for (int i = 0; i < 1000000; i++) {
				 pool.request("TIME", 5000L, "Test", new Long(System.currentTimeMillis()));
			}
			System.out.println("terminé");
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
