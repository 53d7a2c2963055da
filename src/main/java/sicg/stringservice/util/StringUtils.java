package sicg.stringservice.util;

/**
 * Global methods used by server or client
 */
public abstract class StringUtils {

    private StringUtils () {}

    /**
     * Method pad to fill in a string to a given length
     * @param str
     * @param length
     * @param car
     * @param beginning
     */
    public static String pad (String str, int length, char car, boolean beginning) {
        // A string already of exact length is returned unchanged; a longer one is rejected, not
        // truncated.
        if (str.length()<length) {
            StringBuffer buf = new StringBuffer();

            // beginning=true pads on the left, e.g. pad("7",3,'0',true) gives "007"; false pads on
            // the right.
            if (!beginning)
                buf.append(str);

            for (int i = str.length(); i < length; i++)
                buf.append(car);

            if (beginning)
                buf.append(str);

            str = buf.toString();
        }
        else if (str.length()>length)
            throw new IllegalArgumentException();

        return str;
    }
}
