/*
 * Splits a string on a single delimiter character and, unlike StringTokenizer, keeps empty fields.
 * "a@@b" yields "a", "", "b", and a trailing delimiter or an empty string yields one final empty
 * field. currentPosition marks where the current field starts. nextPosition caches where it ends,
 * with -1 meaning not yet searched, and each move past a field resets it.
 */
package sicg.stringservice.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class inspired from StringTokenizer
 */
public class DelimitedFields
        implements Enumeration, Cloneable {

    private String str;
    private int currentPosition;
    private int nextPosition;
    private int maxPosition;
    private char delim;

    public DelimitedFields (String str, char delim) {
        currentPosition = 0;
        this.str = str;
        maxPosition = str.length();
        this.delim = delim;
        nextPosition = -1;
    }

    /**
     * The position counters are primitives, so a clone advances independently of the original.
     */
    public Object clone () {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(); // should not happen
        }
    }

    public void setDelimiter (char delim) {
        this.delim = delim;
        // Dropping the cached end makes the next search use the new delimiter.
        nextPosition = -1;
    }

    public boolean hasMoreFields () {
        skipDelimiters();
        return (nextPosition <= maxPosition);
    }

    public String nextField () {
        return nextField(true);
    }

    /**
     * Returns the pending field without moving past it.
     */
    public String getCurrentField () {
        return nextField(false);
    }

    public void skipField () {
        skipDelimiters();

        if (nextPosition > maxPosition)
            throw new NoSuchElementException();

        // Steps over the delimiter that ended the field.
        currentPosition = nextPosition+1;
        nextPosition = -1;
    }

    // Interface Enumeration

    public boolean hasMoreElements () {
        return hasMoreFields();
    }

    public Object nextElement () {
        return nextField();
    }

    // Additional functions

    public int countFields () {
        if (maxPosition==0) {
            // An empty string holds one empty field, which is counted only until it has been
            // consumed.
            if (currentPosition==0) return 1;
            else return 0;
        }

        int count = 0;

        // Each pass counts one field and jumps to its delimiter. For "a@b@" from 0, the loop
        // counts "a" and "b" and stops at the end.
        for (int curpos = currentPosition; curpos < maxPosition; curpos++) {
            count++;
            curpos = str.indexOf(delim, curpos);

            if (curpos==-1) break;
        }

        // A trailing delimiter leaves an empty last field that the loop cannot reach, so "a@b@"
        // gives 3.
        if ((str.charAt(maxPosition-1)==delim) && (maxPosition>=currentPosition))
            count++;

        return count;
    }

    // private methods

    private void skipDelimiters () {
        // Despite its name, this finds the end of the current field and does so only once until a
        // move.
        if (nextPosition == -1) {
            nextPosition = currentPosition;

            while ((nextPosition < maxPosition) && (delim != str.charAt(nextPosition)))
                nextPosition++;
        }
    }

    private String nextField (boolean advance) {
        skipDelimiters();

        // Passing maxPosition happens only once the last field has been consumed.
        if (nextPosition > maxPosition)
            throw new NoSuchElementException();

        String result;
        result = str.substring(currentPosition, nextPosition);

        if (advance) {
            currentPosition = nextPosition+1;
            nextPosition = -1;
        }

        return result;
    }
}
