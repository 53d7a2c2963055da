package sicg.stringservice.client;

import sicg.stringservice.util.CommunicationInfo;
import sicg.stringservice.util.DelimitedFields;

/**
 * A server reply. Its data fields can only be read when the error is OK.
 */
public class StringReply{
	private ServerError error;
	private DelimitedFields fields;
	
	private int functCode;
	
	public StringReply(ServerError error,int functionnalCode,DelimitedFields fields){
		this.error=error;
		// For an error reply, the fields stay null and the code stays 0, so the field accessors
		// throw NullPointerException.
		if (error.equals(ServerError.OK)){
			functCode=functionnalCode;
			this.fields=fields;
		}
	}

	/** Returns a String for debugging.*/
	public String toString(){
		if (error.equals(ServerError.OK)){
			// A clone is read so that printing does not move the caller's read position.
			DelimitedFields fields=(DelimitedFields)this.fields.clone();
			StringBuffer buffer=new StringBuffer();
			buffer.append(getFunctionalCode());
			while (fields.hasMoreFields()){
				buffer.append('[');
				buffer.append(fields.nextField());
				buffer.append(']');
			}
			return buffer.toString();
		}else return error.toString();
	}
	/**
	 * Renvoie si 'this' contient une erreur.
	 * @return <code>true</code> si this contient une erreur;<code>false</code> sinon.
	 */
	public  boolean hasError(){
		return !error.equals(ServerError.OK);
	}
	/**
	 * Renvoie l'erreur present 'this'.
	 * @return ServerError.OK si aucune erreur n'est present en this; l'erreur sinon.
	 */
	public ServerError getError(){
		return error;
	}
	/**
	 * Renvoie le code fonctionnel de la reponse 'this'.
	 * @return le numero de code fonctionnel de la reponse.
	 */
	public int getFunctionalCode(){
		return functCode;
	}
	/**
	 * Permet de savoir s'il reste dans cette reponse des champs donnees non lus.
	 * @return vrai si la reponse contient encore des donnees non lues; faux sinon.
	 */	
	public boolean hasMoreFields(){
		return fields.hasMoreFields();
	}
	/**
	 * Retourne le prochain champ texte de cette reponse, decode,
	 * et avance la position courante d'un champ.
	 * @return la valeur texte lue suivante.
	 */	
	public String nextField(){
		return CommunicationInfo.mangler.unmangle(fields.nextField());
	}
	/**
	 * Retourne la prochaine valeur booleene encapsulee dans cette reponse, 
	 * avance la position courante d'un champ donnee dans la reponse.
	 * @return la valeur booleenne lue suivante.
	 * @exception IllegalArgumentException si le champ lu n'est pas une valeur booleene.
	 */
	public boolean getNextBoolean(){
		// Boolean and integer fields are read raw, without unmangling, which matches how
		// StringRequest writes them.
		String field=fields.nextField();
		if (field.equals("1")) return true;
		if (field.equals("0")) return false;
		throw new IllegalArgumentException();
	}
	/**
	 * Retourne la prochaine valeur entiere encapsulee dans cette reponse, 
	 * avance la position courante d'un champ donnee dans la reponse.
	 * @return la valeur entiere lue suivante.
	 * @exception IllegalArgumentException si le champ lu n'est pas une valeur entiere.
	 */	
	public int getNextInt() {
		return Integer.parseInt(fields.nextField());
	}
	/**
	 * Retourne le prochain tableau de String encapsule dans cette reponse
	 * (une taille suivie des elements) et avance la position courante d'autant de champs.
	 * @return le tableau de String lu suivant.
	 * @exception IllegalArgumentException si la taille lue n'est pas une valeur entiere.
	 */
	public String[] getNextStringArray(){
		// An array is encoded as its size followed by that many mangled strings, the same layout
		// that StringRequest.add writes.
		int nb=getNextInt();
		String[] result=new String[nb];
		for (int i=0; i<result.length; i++){
			result[i]=nextField();
		}
		return result;
	}
	public int countFields(){ return fields.countFields(); }
	public void skipField() { fields.skipField(); }
}
