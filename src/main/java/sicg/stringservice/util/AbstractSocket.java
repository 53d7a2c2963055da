package sicg.stringservice.util;

import java.io.IOException;
import java.net.Socket;

/**
 * Base for sockets
 */

public abstract class AbstractSocket {

    protected Socket socket;
    protected boolean closed;

    /**
     * Construction given socket
     */
    public AbstractSocket (Socket socket) throws IOException {
        this.socket = socket;
        // Marked closed before init runs, so a failing init leaves the object closed and the
        // finalizer does nothing.
        closed = true;
        init();
    }

    /**
     * Initialisation of socket depending of sub-classes
     */
    protected abstract void init() throws IOException;

    /**
     * Close associated socket
     */
    public void close () {
        try {
            // Set before closing, so a failing close is not retried by the finalizer.
            closed = true;
            socket.close();
        }
        catch (IOException _e) {}
    }

    /**
     * Finalizer method, check if the socket is open and closed it
     */
    protected void finalize () {
        // Releases a socket that was never closed explicitly.
        if (!closed) close();
    }

    /**
     * Access to the associated socket
     */
    public Socket getSocket () { return socket; }

    /**
     * Write message on the stream
     * @param s the message
     */
    public abstract void send (String s) throws IOException;

    /**
     * Read message on the stream
     * @return message
     */
    public abstract String receive () throws IOException;
}
