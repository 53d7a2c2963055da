package sicg.service.client;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.Vector;

/** 
 *<p/>Une instance de la classe AbstractConnectionPool est une connexion multiclient a un serveur d'application.</p>
 */
public abstract class AbstractConnectionPool {
	/**
	 * freeConnections holds only idle connections. allConnections holds every connection opened,
	 * and close() uses it.
	 */
	Vector freeConnections;
	Vector allConnections;
	/**
	 * Monitors form a FIFO linked list of threads waiting for a connection, running from first to
	 * last. Both ends are null when nobody waits.
	 */
	Monitor firstThreadMonitor;
	Monitor lastThreadMonitor;
	boolean safeThreadMode;
	static final boolean TRACE=false;

/**
 *<p/>Construis une connexion vers le serveur d'adresse address, ecoutant sur le port port.
 * L'identification du client est le parametre clientId et le nombre de connexions physiques ouvertes 
 * sur l'hote du serveur est donnee par physicalConnectionNumber.</p>
 *@param address addresse IP du serveur.
 *@param port numero de port d'ecoute du serveur.
 *@param clientId identifiant du client aupres du serveur.
 *@param physicalConnectionNumber nombre de connexions physiques.
 */
protected AbstractConnectionPool(InetAddress address, 
			int port, String clientId, int physicalConnectionNumber) {
	freeConnections=new Vector(physicalConnectionNumber);
	allConnections=new Vector(physicalConnectionNumber);
	firstThreadMonitor=null;
	lastThreadMonitor=null;

	// All physical connections are opened up front. If the count is zero, every request waits
	// until its delay expires.
	for (int i=0; i<physicalConnectionNumber; i++) {
		Object connection=openConnection(address, port, clientId);
		freeConnections.addElement(connection);
		allConnections.addElement(connection);
	}
	safeThreadMode=false;
}

protected abstract Object openConnection(InetAddress address, int port, String clientId);

protected abstract Object sendRequest(Object connection, Object request, long delayms) throws IOException;

protected abstract void closeConnection(Object connection);

/**
 *<p/>Transmet la requete au serveur sur une connexion physique libre.
 * L'attente d'une connexion libre et le traitement de la requete ne peuvent pas depasser delayms millisecondes.
 * Retourne la reponse de type Object fournie par le serveur, ne retourne pas avant d'avoir recu cette reponse.</p>
 *@param request requete destinee au serveur.
 *@param delayms delai de traitement de la requete en millisecondes.
 *@return reponse donnee par le serveur a la requete.
 *@exception InterruptedIOException lance si le delai est expire avant l'emission de la requete.
 *@exception IOException lance si la requete n'a pas pu etre emise au serveur.
 */
protected Object processRequest(Object request,long delayms)throws IOException{

		long enterTime= System.currentTimeMillis();
		Object connection=reserveConnection(delayms);
		try {
			// The time spent waiting for a connection is deducted from the budget. For example,
			// 5000 ms with 1200 ms waited leaves 3800 ms for sendRequest.
			delayms-=(System.currentTimeMillis()-enterTime);
			
			// The finally block also runs here, so a connection obtained late is still given back.
			if (delayms<=0) throw new InterruptedIOException();
			
			 return sendRequest(connection, request, delayms);
		} finally {
			freeConnection(connection);
		}

}

/** 
 *<p/>Quand setSafeThreadMode est appelee avec true, l'attente d'une connexion libre
 * est faite a l'interieur d'une boucle d'attente. Quand setSafeThreadMode est appelee avec 
 * false, l'attente est faite par une synchronisation sur objets.
 * Le mode par defaut est false.</p>
 *@param mode mode d'attente d'une connexion libre.
 *@exception IllegalStateException si des threads attendent deja une connexion.
 */
public synchronized void setSafeThreadMode(boolean mode) {
	// The mode cannot change while threads are queued, because a waiter would be woken by a
	// mechanism it is not using.
	if (firstThreadMonitor!=null) throw new IllegalStateException();
	safeThreadMode=mode;
}

/**
 * Returns an idle connection, or waits up to delayms for one handed over by freeConnection.
 * Throws InterruptedIOException if the wait times out.
 */
private Object reserveConnection(long delayms) throws InterruptedIOException {
	Object connection=null;
	Monitor monitor=null;
	synchronized (this) {
		if (freeConnections.size()==0) {
			monitor=new Monitor();
			if (lastThreadMonitor==null) {
				lastThreadMonitor=monitor;
				firstThreadMonitor=monitor;
			} else {
				lastThreadMonitor.next=monitor;
				lastThreadMonitor=monitor;
			}
		} else {
			// Takes from the end of the vector, so the most recently freed connection is reused
			// first.
			connection=freeConnections.lastElement();
			freeConnections.removeElementAt(freeConnections.size()-1);
		}
	}
	if (connection==null) {
		try {
			if (safeThreadMode) {
				// The extra 1 ms ensures the loop sleeps at least once, even when delayms is 0.
				long death=System.currentTimeMillis()+delayms+1;
				while (monitor.connection==null && System.currentTimeMillis()<death) {
					Thread.sleep(1);
				}
			} else {
				// freeConnection stores the connection before its notify, so a connection handed
				// over before the wait begins is seen here and the wait is skipped.
				synchronized (monitor) {
					if (monitor.connection==null) monitor.wait(delayms);
				}
			}
			connection=monitor.connection;
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		if (connection==null) {
			synchronized (this) {
				// Unless a connection came since the wait ended, the monitor leaves the queue, so
				// that no connection is handed to it later and lost.
				connection=monitor.connection;
				if (connection==null) {
					Monitor previous=null;
					for (Monitor m=firstThreadMonitor; m!=monitor; m=m.next) previous=m;
					if (previous==null) firstThreadMonitor=monitor.next; else previous.next=monitor.next;
					if (lastThreadMonitor==monitor) lastThreadMonitor=previous;
					throw new InterruptedIOException();
				}
			}
		}
	}
	return connection;
}

/**
 * Hands the connection straight to the oldest waiter, if there is one, rather than making it idle
 * again.
 */
private synchronized void freeConnection(Object connection) {
	if (firstThreadMonitor==null) {
		freeConnections.addElement(connection);
	} else {
		Monitor monitor=firstThreadMonitor;
		firstThreadMonitor=monitor.next;
		if (firstThreadMonitor==null) {
			lastThreadMonitor=null;
		}
		// The connection is stored before notify, so the woken thread reads it. In polling mode,
		// the loop sees the field change.
		monitor.connection=connection;
		monitor.next=null;
		if (!safeThreadMode) {
			synchronized (monitor) {
				monitor.notify();
			}
		}
	}
}

/** 
 * <p/><code>close</code> libere les ressources systeme utilisees par cette connexion.
 * Si la connexion n'a pas ete fermee correctement, la fermeture sera effectuee ulterieurement
 * avec le GarbageColletor de Java par l'appel a la methode finalize().</p>
 */
public synchronized void close() {
	// Closes every connection, whether busy or idle, emptying allConnections so that a second call
	// does nothing.
	while (allConnections.size()>0) {
		Object connection=allConnections.lastElement();
		allConnections.removeElementAt(allConnections.size()-1);
		closeConnection(connection);
	}
}

protected void finalize() {
	close();
}

static class Monitor {
	// volatile, so that the polling loop of a waiting thread sees the handover
	volatile Object connection;
	Monitor next;
}


private void out(String message) {
	System.out.println("" + System.currentTimeMillis() + " : "
			+ Thread.currentThread() + " " + message);
}
}
