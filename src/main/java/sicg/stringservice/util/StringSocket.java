package sicg.stringservice.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Class for Socket. This socket is depending to some protocols.
 * It has been characteristics: execution, message waiting
 */

public class StringSocket extends AbstractSocket {

    private BufferedReader in;
    private BufferedWriter out;
    private char endChar;

    /**
     * Construct the socket  given IP address and port
     * @param address
     * @param port
     * @throws UnknownHostException
     * @throws IOException
     */
    public StringSocket (InetAddress address, int port)
            throws UnknownHostException, IOException {
        // A newline is the default message terminator, matching the kernelIP terminator.
        this(new Socket(address, port), '\n');
    }

    /**
     * New constructor used with specific field delimiter
     * @param address
     * @param port
     * @param delimiter
     * @throws UnknownHostException
     * @throws IOException
     */
    public StringSocket (InetAddress address, int port, char delimiter)
            throws UnknownHostException, IOException {
        this(new Socket(address, port), delimiter);
    }

    /**
     * Constructor from an existing socket.
     * Method uses when a new connection has been setup
     */
    public StringSocket (Socket socket)
            throws IOException {
        this(socket, '\n');
    }

    /**
     * Constructor from an existing socket.
     * Method uses when a new connection has been setup
     */
    public StringSocket (Socket socket, char delimiter)
            throws IOException {

        // The parent constructor calls init before endChar is set, so init must not use endChar.
        super(socket);
        endChar = delimiter;
    }

    protected void init () throws IOException {
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        // Only now is the socket open; the finalizer will close it if the owner does not.
        closed = false;
    }

    public void close () {
        // Closing the socket first also ends any read blocked on it.
        super.close();

        try {
            in.close();
            out.close();
        }
        catch (IOException e) {}
    }

    /**
     * Write a string message on the stream
     * @param s the message
     * @throws IOException
     */
    public void send (String s) throws IOException {
        // A message holding the terminator would be split into two messages on the peer side.
        if (s.indexOf(endChar)>=0)
            throw new IllegalArgumentException("delimiter found in String");

        out.write(s,0,s.length());
        out.write(endChar);
        // Flushing per message is needed so the peer receives it without waiting for the buffer to
        // fill.
        out.flush();
    }

    /**
     * Method to communication from socket
     * @throws IOException
     */
    public String receive () throws IOException {
        int i;
        char c;
        StringBuffer buf = new StringBuffer();

        do  {
            i = in.read();
            // A stream ending before the terminator is reported as EOF, so a partial message is
            // never returned.
            if (i==-1) throw new EOFException();

            c = (char)i;
            // The terminator is consumed and not included in the result.
            if (c==endChar) break;

            buf.append(c);
        }
        while (true);

        return buf.toString();
    }
}
