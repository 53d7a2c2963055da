package sicg.stringservice.util;

/**
 * Encodes field contents so that they hold none of the reserved characters.
 * A reserved character becomes the mangler character followed by its index in the reserved
 * characters (as a base 36 digit), and the mangler character itself is doubled. For example, with
 * "@\n" and '_': "a@b_c" gives "a_0b__c". Text with neither kind of character is unchanged.
 */
public class Mangler {

    private String reservedChars;
    private char manglerChar;

    public Mangler (String reservedChars, char manglerChar) {
        this.reservedChars = reservedChars;
        this.manglerChar = manglerChar;
    }

    public String mangle (String s) {
        StringBuffer buf = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int index = reservedChars.indexOf(c);

            // The mangler check comes first, so a mangler character that is also among the
            // reserved characters is doubled, never written as an index.
            if (c == manglerChar) {
                buf.append(manglerChar);
                buf.append(manglerChar);
            }
            else if (index >= 0) {
                buf.append(manglerChar);
                // With "@\n" and '_', '@' is written as "_0" and '\n' as "_1"; the index is a
                // single base 36 digit.
                buf.append(Character.forDigit(index, Character.MAX_RADIX));
            }
            else buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Decodes what mangle wrote. A mangler character that starts no known pair is kept as it is.
     */
    public String unmangle (String s) {
        StringBuffer buf = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // A mangler character at the very end has no pair and is kept as it is.
            if ((c == manglerChar) && (i+1 < s.length())) {
                char next = s.charAt(i+1);
                int index = Character.digit(next, Character.MAX_RADIX);

                if (next == manglerChar) {
                    i++;
                }
                else if ((index >= 0) && (index < reservedChars.length())) {
                    c = reservedChars.charAt(index);
                    i++;
                }
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
