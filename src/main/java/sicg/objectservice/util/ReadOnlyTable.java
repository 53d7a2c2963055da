package sicg.objectservice.util;

/** 
 * L'interface ReadOnlyTable definit des tables en lecture seule.
 */
public interface ReadOnlyTable {
	/**
	 * retourne la taille de cette table.
	 * @return int
	 */
	public int length();
	/**
	 * retourne la ieme valeur de cette table.
	 * Les elements ont des indices valant entre 0 et length() -1.
	 * @param i indice de l'element recherche
	 * @return Object
	 */
	public Object get(int i) throws IndexOutOfBoundsException;
}
