/*
 * Gives each thread its own key/value map, created empty on first use. getAll copies the map for
 * handing to another thread, which applies it with setAll.
 */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程内的全局参数
 *
 */
public final class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static Object getOrDefault(String key, Object defaultValue) {
        return PARAMS.get().getOrDefault(key, defaultValue);
    }

    /**
     * @return 本线程全部参数的副本，用于带入其它线程
     */
    public static Map<String, Object> getAll() {
        return new HashMap<>(PARAMS.get());
    }

    public static void setAll(Map<String, Object> params) {
        // Merges the given entries: keys already present are overwritten and others are kept.
        PARAMS.get().putAll(params);
    }

    /**
     * 清除本线程的全部参数
     */
    public static void remove() {
        // After this, the next access in the thread starts from a new empty map.
        PARAMS.remove();
    }
}
