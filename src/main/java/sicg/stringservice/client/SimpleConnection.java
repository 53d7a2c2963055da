package sicg.stringservice.client;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import sicg.imsservice.util.IMSAdapter;
import sicg.imsservice.util.IMSAdapterV2;
import sicg.stringservice.util.AbstractSocket;
import sicg.stringservice.util.DelimitedFields;
import sicg.stringservice.util.ProtocolAdapter;

/**
 * A single physical connection that opens its socket lazily. It is not synchronized, so each
 * instance must be used by one thread at a time, which the pool guarantees.
 */
public class SimpleConnection implements Connection{
	private ProtocolAdapter adapter;
	private boolean connected;
	
	private AbstractSocket inOut;
	/**
	 * A per-connection counter is echoed by the server so that a reply can be matched to its
	 * request.
	 */
	private long id;
	
	public static int DEFAULT_PROTOCOL=0;
	public static int IMS_PROTOCOL=1;
	public static int IMS_PROTOCOL_V2=2;
	
	
 	/**
 	 *<p/>Construis une connexion vers le serveur d'adresse address, ecoutant sur le port port.
     * L'identification du client est le parametre clientId.</p>
 	 * @param address    Adresse IP du serveur.
     * @param port     Numéro de port d'écoute du serveur.
     * @param clientId Identifiant du client auprès du serveur.
  	*/

	public SimpleConnection(InetAddress address,int port,String clientId){
		adapter=new DefaultAdapter(address,port,clientId);
		connected=false;
		inOut=null;
		id=0;		
	}
	
	/**
	 * Closes the current socket, because the new adapter may build a different kind of socket. The
	 * address, port and client id are carried over.
	 */
	public void setProtocol(int version){
		if ((version!=DEFAULT_PROTOCOL)&&(version!=IMS_PROTOCOL)&&(version!=IMS_PROTOCOL_V2))
			throw new IllegalArgumentException("Unknown protocol id " + version);
		close();
		if (version==DEFAULT_PROTOCOL)
			adapter=new DefaultAdapter(adapter.address,adapter.port,adapter.clientId);
		else if (version==IMS_PROTOCOL_V2) adapter=new IMSAdapterV2(adapter.address,adapter.port,adapter.clientId);
		else adapter=new IMSAdapter(adapter.address,adapter.port,adapter.clientId);
	}
	
 	/** 
     * <ul>
     * <li>Si appelé avec true, la connexion au serveur reste ouverte entre les requêtes ;
     *  en cas d'échec sur la connexion existante, request fait un nouvel essai avec une nouvelle connexion.<li>
	 * <li>Si appelé avec false, la connexion au serveur est systématiquement 
	 * fermée à la fin de la requête. <li>
	 * </ul>
	 * <p/>Le mode par défaut est false.</p>
	 * 
  	 * @param connected	Mode de connexion. Si <code>true</code>, on laisse la connexion ouverte. 
  	 */
	public void setConnected(boolean connected){
		this.connected=connected;
	}
	
	/**
	 *<p/>Transmet la requête <code>requete</code> au serveur. 
     * Le traitement de la requête ne peut pas dépasser <code>delayms</code> millisecondes.
     * Retourne la réponse de type StringReply fournie par le serveur, 
     * ne retourne pas avant d'avoir reçu cette réponse.</p>
  	 * 
  	 * @return 			Reponse donnée par le serveur à la requête.
  	 * @param requete 	Requete destinée au serveur.
     * @param delayms	Delai en millisecondes pour traiter la requête.
     * @exception IOException 			Exception lancée si la requête n'a pas pu être émise au serveur.
     * @exception InterruptedIOException 	Exception lancée si aucune réponse n'a été reçue dans le délai donné.
	 */
	public StringReply request(StringRequest requete,long delayms)throws IOException{
		long startTime= System.currentTimeMillis();
		StringReply reply = null;
		// Each call consumes a new id, even if that request is then retried.
		String id = Long.toString(this.id++);
		String message = adapter.buildMessage(requete, delayms, id);
		
		if (connected){
			try {
				reply = tryRequest(message, delayms, id);
			} catch (InterruptedIOException ex) {
				throw ex;
			} catch (IOException ex1){
				// nouvel essai ci-dessous avec une nouvelle connexion
			}	
		}
		// Runs on the first attempt when not in connected mode, or as the single retry on a new
		// socket after an I/O failure.
		if (reply==null){
			// The retry only gets the remaining time. For example, 5000 ms with 1800 ms used
			// leaves 3200 ms.
			delayms -= System.currentTimeMillis()-startTime;
			// A retry with no time left times out, rather than wait without limit.
			if (connected && delayms<=0) throw new InterruptedIOException();
			reply = tryRequest(message, delayms, id);
		}
		return reply;		
	}
 
	/** 
     * Ferme la connexion courante si elle est ouverte.
     * La requête suivante ouvrira une nouvelle connexion.
	 */
	public void close(){
		if (inOut!=null){
			inOut.close();
			inOut=null;
		}		
	}
	
	/*Envoie le message sur le socket courant et attend la reponse.*/
	private final StringReply tryRequest(String message,long delayms, String id) throws IOException{
		if (inOut==null) inOut=adapter.createSocket();
		try{	
			// A negative budget is clamped to 0, which setSoTimeout treats as an infinite wait.
			if (delayms<0) delayms=0;
			inOut.getSocket().setSoTimeout((int)delayms);
			//Envoie le message decore.
			inOut.send(message);
			//Attend et recupere le resultat du message.
			String reply=inOut.receive();
			// IMSSocket gives null when the server has closed the connection.
			if (reply==null) throw new EOFException();
			return adapter.buildReply(reply, id);
		}catch(IOException ex){
			// The socket is discarded on any I/O error, so the next attempt reconnects.
			close();
			throw ex;
		}finally{
			if (!connected) close();
		}
	}
	
	public static void main(String[] args) {
		if (args.length!=0){
			System.out.println("usage : java sicg.stringservice.client.SimpleConnection");
			System.exit(-1);
		} 
		TestFrame frame=new TestFrame();
		frame.setVisible(true);
	}
	
	/**
	 * Sends an already-built default-protocol message, reading its id and delay from the second
	 * and third fields.
	 */
	StringReply testMessage(String message) throws IOException {
		if (!adapter.getClass().getName().equals("sicg.stringservice.client.DefaultAdapter"))
			throw new RuntimeException("Unsupported protocol : " + adapter.getClass().getName());
		
		DelimitedFields fields = new DelimitedFields(message,'@');
		fields.skipField();
		String id = fields.nextField();
		long delayms = Long.parseLong(fields.nextField());
		return tryRequest(message,delayms, id);
	}
}
