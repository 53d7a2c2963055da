package sicg.stringservice.util;

import java.io.IOException;
import java.net.InetAddress;

import sicg.stringservice.client.StringReply;
import sicg.stringservice.client.StringRequest;

/**
 * Abstract adapters, used to encapsulate the transport protocol
 */
public abstract class ProtocolAdapter {
    /**
     * Target host, port and client id shared by every socket and message built by the adapter.
     */
    public InetAddress address;
    public int port;
    public String clientId;

    /**
     * Construction given communication port, ipAddress and the clientApp ID
     * @param port
     * @param address
     * @param clientId
     */
    public ProtocolAdapter(InetAddress address, int port, String clientId) {
        this.address = address;
        this.port = port;
        this.clientId = clientId;
    }

    /**
     * Creation of the socket used by this protocol.
     */
    public abstract AbstractSocket createSocket () throws IOException;

    /**
     * Creation of reply.
     * @param reply
     * @param id
     */
    public abstract StringReply buildReply (String reply, String id);

    /**
     * Creation of message.
     * @param request
     * @param delayms
     * @param id
     */
    public abstract String buildMessage (StringRequest request, long delayms, String id);
}
