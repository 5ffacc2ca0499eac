// Stand-in for the host platform's object utilities.
package kd.bos.dataentity.utils;

import java.util.Objects;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean nullSafeEquals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
