package kd.sit.sitbp.business.helper.excel.cellstyle;

/**
 * 预设的单元格样式
 *
 */
public enum DefaultCellStyleNameEnum implements CellStyleName {

    /**
     * 表头: 加粗, 居中, 带边框
     */
    HEAD,

    /**
     * 表体: 带边框
     */
    BODY;

    @Override
    public String getStyleName() {
        return name();
    }
}
