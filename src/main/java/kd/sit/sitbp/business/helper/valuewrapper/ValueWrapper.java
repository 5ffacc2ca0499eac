package kd.sit.sitbp.business.helper.valuewrapper;

import kd.bos.extension.ExtensionFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 单元格值处理的扩展方式
 *
 */
public interface ValueWrapper {

    ExtensionFactory<ValueWrapper> WRAPPER_MAP = ExtensionFactory.getExtensionFacotry(ValueWrapper.class);

    /**
     * 处理单元格的值
     *
     * @param value 原值
     * @param type 单元格所需的类型
     * @return 处理后的值
     */
    Object wrap(Object value, Class<?> type);

    /**
     * 获取spi的实现处理值，结果转换为所需类型
     *
     * @param value 原值
     * @param type 所需类型
     * @param wrapperName 扩展名称
     * @return 处理后的值，无法转换为所需类型时为null
     */
    static <T> T wrapWith(Object value, Class<T> type, String wrapperName) {
        return BaseDataConverter.convert(WRAPPER_MAP.getExtension(wrapperName).wrap(value, type), type);
    }
}
