/*
 * Reads a property from a Map or JavaBean and converts values to text, booleans, numbers or date
 * types. When conversion fails it returns a default instead of throwing; the default is null
 * unless one is passed. convert returns the default for null input and returns values already of
 * the target type unchanged. doConvert picks the path by target type, and date targets go through
 * a LocalDateTime in the system time zone.
 */
package kd.sit.sitbp.common.util.datatype;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 基础数据的取值与类型转换
 *
 */
public final class BaseDataConverter {

    private BaseDataConverter() {
    }

    /**
     * 取数据的属性值
     * @param data Map 或 JavaBean
     * @param prop 属性名(Map的key)
     * @return 属性值，无此属性时为null
     */
    public static Object getValueByProp(Object data, String prop) {
        if (data == null) {
            return null;
        }
        // An absent key and a null value both give null.
        if (data instanceof Map) {
            return ((Map<?, ?>) data).get(prop);
        }
        try {
            // Any ReflectiveOperationException from Commons BeanUtils, such as one for a missing
            // getter, yields null.
            return PropertyUtils.getProperty(data, prop);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * 数据类型对应的Java主类型，空或未知类型按文本(String)处理
     */
    public static Class<?> mainClassOf(String dataType) {
        DataTypeEnum type = DataTypeEnum.of(dataType);
        return type == null ? String.class : type.getMainClass();
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * @return 转换后的值，无法转换时为null
     */
    public static <T> T convert(Object value, Class<T> type) {
        return convert(value, type, null);
    }

    /**
     * 将值转换为指定类型: 数值, 布尔, 日期类型及文本
     * @param value 原值
     * @param type 目标类型
     * @param defaultValue 值为null或无法转换时的返回值
     * @return 转换后的值
     */
    public static <T> T convert(Object value, Class<T> type, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            Object result = doConvert(value, type);
            // Three cases end in defaultValue: a null from doConvert (an unsupported target or
            // unreadable input), and any RuntimeException, such as NumberFormatException or
            // DateTimeParseException.
            return result == null ? defaultValue : type.cast(result);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static Object doConvert(Object value, Class<?> type) {
        if (type == String.class) {
            return toString(value);
        }
        if (type == Boolean.class) {
            return toBoolean(value);
        }
        if (Number.class.isAssignableFrom(type)) {
            return toNumber(value, type);
        }
        // Any other target is treated as a date type; targets that none of the branches name give
        // null.
        LocalDateTime dateTime = toLocalDateTime(value);
        if (dateTime == null) {
            return null;
        }
        if (type == Date.class) {
            return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
        }
        if (type == LocalDate.class) {
            return dateTime.toLocalDate();
        }
        return type == LocalDateTime.class ? dateTime : null;
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Number) {
            // intValue truncates first, so 0.5 is false and 2 is true. Text must be "true" or
            // "false", ignoring case and surrounding spaces; "yes" gives null.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        return null;
    }

    private static Number toNumber(Object value, Class<?> type) {
        if (!(value instanceof Number) && !(value instanceof String)) {
            return null;
        }
        // The text form is parsed exactly, so "12.5" requested as Long becomes 12 because
        // longValue drops the fraction. An Integer target keeps only the low 32 bits of larger
        // values. Non-numeric text throws, and convert catches it.
        BigDecimal decimal = new BigDecimal(value.toString().trim());
        if (type == BigDecimal.class) {
            return decimal;
        }
        if (type == Double.class) {
            return decimal.doubleValue();
        }
        if (type == Long.class) {
            return decimal.longValue();
        }
        if (type == Integer.class) {
            return decimal.intValue();
        }
        return type == Short.class ? decimal.shortValue() : null;
    }

    private static LocalDateTime toLocalDateTime(Object value) {
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay();
        }
        long millis;
        if (value instanceof Date) {
            millis = ((Date) value).getTime();
        } else if (value instanceof Number) {
            millis = ((Number) value).longValue();
        } else if (value instanceof String && StringUtils.isNotEmpty(((String) value).trim())) {
            // "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"
            String text = ((String) value).trim();
            // Text of at most 10 characters is parsed as an ISO date at midnight. Longer text has
            // its spaces replaced by 'T' and is parsed as an ISO date-time. Blank text gives null.
            return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay()
                : LocalDateTime.parse(text.replace(' ', 'T'));
        } else {
            return null;
        }
        // Dates and numbers are both read as epoch milliseconds and placed in the system default
        // zone.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }
}
