package sicg.stringservice.client;

import java.io.IOException;
import java.net.InetAddress;

import sicg.service.client.AbstractConnectionPool;

/** 
 *<p/>Une instance de la classe ConnectionPool est une connexion
 * multiclient a un serveur d'application.</p>
 */
public class ConnectionPool implements Connection {
	/**
	 * Delegates to a nested subclass of AbstractConnectionPool that uses SimpleConnection as its
	 * physical connection type.
	 */
	private Adapter adapter;
	
	/**
 *<p/>Construis une connexion vers le serveur d'adresse address, ecoutant sur le port port.
 * L'identification du client est le parametre clientId et le nombre de connexions physiques ouvertes 
 * sur l'hote du serveur est donnee par physicalConnectionNumber.</p>
 *@param address addresse IP du serveur.
 *@param port numero de port d'ecoute du serveur.
 *@param clientId identifiant du client aupres du serveur.
 *@param physicalConnectionNumber nombre de connexions physiques.
 */
public ConnectionPool(InetAddress address,int port,String clientId,int physicalConnectionNumber){
	adapter=new Adapter(address,port,clientId,physicalConnectionNumber);
}

/** 
 *<p/>Si setSafeThreadMode est appelee avec true, l'attente d'une connexion libre dans request
 * est faite a l'interieur d'une boucle d'attente. Si setSafeThreadMode est appelee avec 
 * false, l'attente est faite par une synchronisation sur objets.
 * Le mode par defaut est false.</p>
 *@param b si true, utilisation d'une boucle d'attente.
 *       si false, utilisation de la synchronisation sur objets.
 */
public void setSafeThreadMode(boolean b) {
	adapter.setSafeThreadMode(b);
}

/**
 *<p/>Transmet la requete au serveur sur une connexion physique libre.
 * L'attente d'une connexion libre et le traitement de la requete ne peuvent pas depasser delayms millisecondes.
 * Retourne la reponse de type StringReply fournie par le serveur, ne retourne pas avant d'avoir recu cette reponse.</p>
 *@param request requete destinee au serveur.
 *@param delayms delai de traitement de la requete en millisecondes.
 *@return reponse donnee par le serveur a la requete.
 *@exception InterruptedIOException lance si la requete n'a pas pu etre emise dans le delai donne 
 *ou si aucune reponse n'a ete recue dans ce delai.
 *@exception IOException lance si la requete n'a pas pu etre emise au serveur.
 */
public StringReply request(StringRequest request,long delayms)throws IOException{
	// The cast holds because Adapter.sendRequest only returns what SimpleConnection.request
	// returns.
	return (StringReply)adapter.processRequest(request,delayms);
}

/** 
 * <p/><code>close</code> libere les ressources systeme utilisees par cette connexion.
 * Si la connexion n'a pas ete fermee correctement, la fermeture sera effectuee ulterieurement
 * avec le GarbageColletor de Java par l'appel a la methode <code>finalize</code>.</p>
 */
public void close(){
	adapter.close();
}

/**
 * Binds the generic pool to SimpleConnection and widens processRequest to public so the outer
 * class can call it.
 */
static class Adapter extends AbstractConnectionPool{
	Adapter(InetAddress address, int port,String clientId,
			int physicalConnectionNumber){
			super(address,port,clientId,physicalConnectionNumber);
	}
	protected Object openConnection(InetAddress address, int port, String clientId){
		SimpleConnection connection=new SimpleConnection(address, port, clientId);
		// Pooled connections stay open between requests and reconnect once on an I/O failure.
		connection.setConnected(true);
		return connection;
	}
	protected Object sendRequest(Object connection,Object request,long delayms) throws IOException {
		return ((SimpleConnection)connection).request((StringRequest)request, delayms);
	}
	protected void closeConnection(Object connection) {
		((SimpleConnection)connection).close();
	}
	/**
	 * This override exists only to make processRequest accessible from ConnectionPool.
	 */
	public Object processRequest(Object request,long delayms)throws IOException{
		return super.processRequest(request,delayms);
		}
	}
}
