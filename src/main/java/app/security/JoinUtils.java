package app.security;

import java.util.ArrayList;

/**
 * Utility to concatenate objects using their {@link Object#toString()}
 */
public abstract class JoinUtils {

    /**
     * Appends each non-null object followed by the separator and then
     * drops the last separator
     */
    public static String join(String separator, Object[] listOfObjects) {
        // Example: join(" : ", {"a", null, "b"}) builds "a : b : " and returns "a : b". Null or
        // empty input returns "".
        StringBuilder builder = new StringBuilder();
        if (listOfObjects != null && listOfObjects.length != 0) {
            for (Object object : listOfObjects) {
                if (object != null) {
                    builder.append(object.toString()).append(separator);
                }
            }
            if (builder.length() == 0) {
                return builder.toString();
            } else {
                return builder.substring(0, builder.length() - separator.length());
            }
        } else {
            return builder.toString();
        }
    }

    /**
     * Same as the array form. Null elements are skipped, and null or empty lists give "".
     */
    public static String join(ArrayList list, String separator) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() != 0) {
            for (Object object : list) {
                if (object != null) {
                    builder.append(object.toString()).append(separator);
                }
            }
            if (builder.length() == 0) {
                return builder.toString();
            } else {
                return builder.substring(0, builder.length() - separator.length());
            }
        } else {
            return builder.toString();
        }
    }
}
