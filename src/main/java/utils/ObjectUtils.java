/*
 * Tests whether an array is null or has no elements.
 */
package utils;

public class ObjectUtils {

    /**
     * True when the array is null or has no elements.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
