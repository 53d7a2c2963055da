package sicg.objectservice.util;

import java.lang.reflect.Array;

/**
 * Builds a parenthesised, comma-separated text form of arrays and ReadOnlyTable instances,
 * recursing into nested elements.
 */
public class ArrayPrinter {

	public static final String DEFAULT_SEPARATOR = ", ";
	public static final String PARENTHESE_OUVRANTE = "(";
	public static final String PARENTHESE_FERMANTE = ")";

	/**
	 * retourne la chaine de caractere structure d'un tableau 1D/2D (parcours)
	 * @param o tableau d'entier ou 2D
	 * @return la chaine de caractere structure d'un tableau 1D/2D
	 */
	public static String toString(Object o) {
		StringBuffer s = new StringBuffer();
		appendTo(o, s);
		return s.toString();
	}

	/** methode statique utilisee recursivement pour construire la chaine */
	public static void appendTo(Object o, StringBuffer s) {
		// A null element is appended as the text "null", through StringBuffer's handling of a null
		// String.
		if (o == null) {
			s.append((String)null);
		}
		else if (o instanceof ReadOnlyTable) {
			ReadOnlyTable table = (ReadOnlyTable) o;
			s.append(PARENTHESE_OUVRANTE);
			for (int i=0; i< table.length(); i++) {
				if (i > 0) {
					s.append(DEFAULT_SEPARATOR);
				}
				appendTo(table.get(i), s);
			}
			s.append(PARENTHESE_FERMANTE);
		}
		else if (o.getClass().isArray()) {
			s.append(PARENTHESE_OUVRANTE);
			for (int i=0; i<Array.getLength(o); i++) {
				if (i > 0) {
					s.append(DEFAULT_SEPARATOR);
				}
				appendTo(Array.get(o, i), s);
			}
			s.append(PARENTHESE_FERMANTE);
		}
		else {
			s.append(o.toString());
		}
	}
}
