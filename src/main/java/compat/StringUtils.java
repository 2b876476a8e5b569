/*
 * Tests whether a string has any visible content by scanning for the first character that
 * Character.isWhitespace rejects. For example, "  \t" gives false and " a " gives true.
 */
package compat;

public class StringUtils {

    /**
     * True when the string is not null and holds at least one character that is not white space.
     */
    public static boolean hasText(String value) {
        if (value == null)
            return false;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i)))
                return true;
        }
        return false;
    }
}
