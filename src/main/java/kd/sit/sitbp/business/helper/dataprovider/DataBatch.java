/*
 * Holds one batch of loaded rows with the row offset it starts at and the key of the data set it
 * came from, so a provider can match a finished batch to its set.
 */
package kd.sit.sitbp.business.helper.dataprovider;

import java.util.List;

/**
 * 批次 分页数据
 *
 */
public class DataBatch {

    /**
     * 批次加载出的数据
     */
    private List<?> dataList;

    /**
     * 起始行号
     */
    private int startRow;

    /**
     * 数据key
     */
    private String dataKey;

    public DataBatch(List<?> dataList, int startRow, String dataKey) {
        this.dataList = dataList;
        this.startRow = startRow;
        this.dataKey = dataKey;
    }

    /**
     * 是否有数据
     * @return true: 有数据可取  false: 无数据
     */
    public boolean hasData(){
        // Only a null list counts as no data; an empty list still reports true.
        return dataList != null;
    }

    public List<?> getDataList() {
        return dataList;
    }

    public int getStartRow() {
        return startRow;
    }

    public String getDataKey() {
        return dataKey;
    }
}
