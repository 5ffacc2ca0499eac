/*
 * Names the data types a column can declare and the Java class each one converts to; DATE and
 * DATE_TIME both map to java.util.Date. Lookup by exact name returns null for unknown names, and
 * both predicates build on that lookup.
 */
package kd.sit.sitbp.common.util.datatype;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * 数据类型及其对应的Java主类型
 *
 */
public enum DataTypeEnum {

    DATE(Date.class),
    DATE_TIME(Date.class),
    LOCAL_DATE(LocalDate.class),
    LOCAL_DATE_TIME(LocalDateTime.class),
    LONG(Long.class),
    INTEGER(Integer.class),
    SHORT(Short.class),
    DOUBLE(Double.class),
    BOOLEAN(Boolean.class),
    BIG_DECIMAL(BigDecimal.class);

    /**
     * 对应的Java主类型
     */
    private final Class<?> mainClass;

    DataTypeEnum(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    /**
     * @param dataType 数据类型名称
     * @return 对应的数据类型，未知时为null
     */
    public static DataTypeEnum of(String dataType) {
        // The scan is case-sensitive: "double" and null both give null.
        for (DataTypeEnum type : values()) {
            if (type.name().equals(dataType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 是否数值类型(整数, 浮点数及BIG_DECIMAL)
     */
    public static boolean isNumber(String dataType) {
        DataTypeEnum type = of(dataType);
        // True for LONG, INTEGER, SHORT, DOUBLE and BIG_DECIMAL; false for unknown names.
        return type != null && Number.class.isAssignableFrom(type.mainClass);
    }

    /**
     * 是否小数类型(DOUBLE及BIG_DECIMAL)
     */
    public static boolean isDecimal(String dataType) {
        DataTypeEnum type = of(dataType);
        return type == DOUBLE || type == BIG_DECIMAL;
    }
}
