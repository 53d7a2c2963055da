package sicg.stringservice.client;

import java.io.IOException;

/** 
 *<p/>Une instance d'une classe qui implemente l'interface <code>Connection</code>
 * est une connexion a un serveur d'application.</p>
 */
public interface Connection {

/**
 *<p/>Transmet la requete <code>requete</code> au serveur. 
 * Le traitement de la requete ne peut pas depasser <code>delayms</code> millisecondes.
 * Retourne la reponse de type StringReply fournie par le serveur, ne retourne pas avant d'avoir recu cette reponse.</p>
 *@param requete requete destinee au serveur.
 *@param delayms delai de traitement de la requete en millisecondes.
 *@return reponse donnee par le serveur a la requete.
 *@exception InterruptedIOException lance si la requete n'a pas pu etre emise dans le delai donne 
 *ou si aucune reponse n'a ete recue dans ce delai.
 *@exception IOException lance si la requete n'a pas pu etre emise au serveur.
 */
public StringReply request(StringRequest requete,long delayms)throws IOException;

/** 
 * <p/><code>close</code> libere les ressources systeme utilisees par cette connexion.</p>
 */
public void close();

}
