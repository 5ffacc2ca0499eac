package kd.sit.sitbp.business.helper.valuewrapper;

/**
 * 单元格值处理类的名称
 *
 */
public interface ValueWrapperName {

    /**
     * @return 值处理类的扩展名称
     */
    String getWrapperName();
}
