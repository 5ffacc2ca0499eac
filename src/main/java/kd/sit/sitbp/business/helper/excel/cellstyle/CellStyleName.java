package kd.sit.sitbp.business.helper.excel.cellstyle;

/**
 * 单元格样式名称
 *
 */
public interface CellStyleName {

    /**
     * @return 样式名称
     */
    String getStyleName();
}
