/*
 * Maps the reserved error codes 0 to -10 to ServerError values by using the negated code as an
 * index into a table. isReserved tests the same range, and any code outside it maps to OK.
 */
package sicg.stringservice.util;

import sicg.stringservice.client.ServerError;

/**
 * Code of errors, they could be load in a table quickly
 */

public abstract class ErrorCodes {

    private ErrorCodes () {}

    /**
     * The index of each entry equals the negation of its int constant below, so entries must stay
     * in this order.
     */
    private static ServerError[] errorTable = {
            /* 0*/	ServerError.OK,
            /* 1*/ ServerError.SERVER_TOO_BUSY,
            /* 2*/ ServerError.SERVER_WAS_CLOSED,
            /* 3*/ ServerError.DELAY_EXPIRED,
            /* 4*/ ServerError.CLIENT_HANDLER_UNEXPECTED_EXCEPTION,
            /* 5*/ ServerError.PROCESSING_UNEXPECTED_EXCEPTION,
            /* 6*/ ServerError.UNKNOWN_SERVICE,
            /* 7*/ ServerError.FORBIDDEN_SERVICE,
            /* 8*/ ServerError.INVALID_REPLY_FORMAT,
            /* 9*/ ServerError.UNKNOWN_ERROR,
            /*10*/ ServerError.INVALID_REQUEST_FORMAT };

    public static final int OK =  0;
    public static final int SERVER_TOO_BUSY = -1;
    public static final int SERVER_WAS_CLOSED = -2;
    public static final int DELAY_EXPIRED = -3;
    public static final int CLIENT_HANDLER_UNEXPECTED_EXCEPTION = -4;
    public static final int PROCESSING_UNEXPECTED_EXCEPTION = -5;
    public static final int UNKNOWN_SERVICE = -6;
    public static final int FORBIDDEN_SERVICE = -7;
    public static final int INVALID_REPLY_FORMAT = -8;
    public static final int UNKNOWN_ERROR = -9;
    public static final int INVALID_REQUEST_FORMAT = -10;

    public static boolean isReserved (int code) {
        // True only for 0 through -10 inclusive.
        return (code<=OK) && (code>=INVALID_REQUEST_FORMAT);
    }

    public static final ServerError codeToError(int code) {
        // With 11 entries this accepts 0 down to -10. For example, -3 indexes entry 3,
        // DELAY_EXPIRED, while 5 or -11 returns OK.
        if ((code<=OK) && (code>-errorTable.length))
            return errorTable[-code];
        else
            return ServerError.OK;
    }
}
