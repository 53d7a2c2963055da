/*
 * Unit checks of the string utilities: Mangler round trips, how DelimitedFields counts and reads
 * fields, left and right padding, and how numeric codes map to ServerError.
 */
package sicg.stringservice.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import sicg.stringservice.client.ServerError;

class UtilTest {

    @Test
    void manglerRemovesReservedCharactersAndRoundTrips () {
        Mangler m = CommunicationInfo.mangler;
        // The samples put '_' next to digits, at the end, doubled and mixed with reserved
        // characters, so unmangle must tell real escapes from literal characters.
        String[] samples = { "a@b\nc", "_", "__0", "_0", "x_@_\n_", "@", "", "end_" };
        for (String s : samples) {
            String mangled = m.mangle(s);
            assertEquals(-1, mangled.indexOf('@'), mangled);
            assertEquals(-1, mangled.indexOf('\n'), mangled);
            assertEquals(s, m.unmangle(mangled));
        }
        assertEquals("plain text 123 é", m.mangle("plain text 123 é"));
        assertEquals("plain text", m.unmangle("plain text"));
        // '@' and '\n' have different indexes in the reserved characters, so their encodings
        // differ.
        assertNotEquals(m.mangle("@"), m.mangle("\n"));
    }

    @Test
    void delimitedFieldsKeepEmptyAndTrailingFields () {
        // "a@@b@" splits into four fields: an empty one between the two '@' and another after the
        // trailing '@'. countFields counts the fields still unread, so it is 2 after two reads.
        DelimitedFields f = new DelimitedFields("a@@b@", '@');
        assertEquals(4, f.countFields());
        assertEquals("a", f.nextField());
        assertEquals("", f.nextField());
        assertEquals(2, f.countFields());
        // getCurrentField returns the next field without consuming it, since nextField then
        // returns the same "b".
        assertEquals("b", f.getCurrentField());
        assertEquals("b", f.nextField());
        assertTrue(f.hasMoreFields());
        assertEquals("", f.nextField());
        assertFalse(f.hasMoreFields());
        assertEquals(0, f.countFields());
        assertThrows(NoSuchElementException.class, f::skipField);
        assertThrows(NoSuchElementException.class, f::nextField);

        // An empty string still holds one empty field, and "@x" holds two.
        DelimitedFields empty = new DelimitedFields("", '@');
        assertEquals(1, empty.countFields());
        assertEquals("", empty.nextField());
        assertEquals(0, empty.countFields());
        assertEquals(2, new DelimitedFields("@x", '@').countFields());
    }

    @Test
    void padFillsLeftOrRightAndRejectsLongerText () {
        // true pads on the left and false on the right; text already at the width comes back
        // unchanged.
        assertEquals("007", StringUtils.pad("7", 3, '0', true));
        assertEquals("AB  ", StringUtils.pad("AB", 4, ' ', false));
        assertEquals("ABC", StringUtils.pad("ABC", 3, ' ', false));
        assertThrows(IllegalArgumentException.class, () -> StringUtils.pad("ABCD", 3, ' ', false));
    }

    @Test
    void codeToErrorMapsReservedCodesOnly () {
        assertEquals(ServerError.OK, ErrorCodes.codeToError(0));
        assertEquals(ServerError.DELAY_EXPIRED, ErrorCodes.codeToError(ErrorCodes.DELAY_EXPIRED));
        assertEquals(ServerError.UNKNOWN_SERVICE, ErrorCodes.codeToError(-6));
        assertEquals(ServerError.INVALID_REQUEST_FORMAT, ErrorCodes.codeToError(-10));
        // Each code from 0 down to -10 maps to a ServerError carrying that same code; any other
        // code, negative or positive, gives OK.
        for (int code = 0; code >= -10; code--)
            assertEquals(code, ErrorCodes.codeToError(code).getCode());
        assertEquals(ServerError.OK, ErrorCodes.codeToError(-11));
        assertEquals(ServerError.OK, ErrorCodes.codeToError(12));
    }
}
