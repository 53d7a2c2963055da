package sicg.stringservice.util;

/**
 *
 * KernelIP specities
 */
public class CommunicationInfo {
    // character separator kernelIP fields
    public static final char IP_FIELDS_SEPARATOR = '@';
    // end request character for kernelIP
    public static final char IP_TERMINATOR = '\n';
    // replacement character used by the mangler
    static final char IP_MANGLER = '_';
    // Mangler instance for kernelIP processing
    public static final Mangler mangler;

    static {
        // initialization of mangler with the reserved characters
        StringBuffer dummy = new StringBuffer();
        // The separator and the terminator are the characters the mangler replaces with the
        // mangler character, so field contents cannot split a message.
        dummy.append(CommunicationInfo.IP_FIELDS_SEPARATOR);
        dummy.append(CommunicationInfo.IP_TERMINATOR);
        mangler = new Mangler(dummy.toString(),CommunicationInfo.IP_MANGLER);
    }

}
