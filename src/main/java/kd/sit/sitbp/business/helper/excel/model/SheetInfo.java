/*
 * Describes one sheet: its name, where the header and body start, its HeadCellBar and the key of
 * its data. ready lays out the header first and then moves the body start below it, so headCellBar
 * must be set before ready is called.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.io.Serializable;

import kd.sit.sitbp.business.helper.dataprovider.DataProvider;

public class SheetInfo implements Serializable {

    /** sheet名称 */
    private String name;
    /** 表头行号(从0开始，默认为0) */
    private int headRow;
    /** 表体行号(从0开始，默认为1) */
    private int bodyRow = 1;
    /** 随机访问最大窗口，默认-1 */
    private int randomAccessWindowSize = -1;
    /** 表头信息 */
    private HeadCellBar headCellBar;
    /** 内容数据 key */
    private String dataKey = DataProvider.DEF_DATA_KEY;

    /** 准备完成标识 */
    private boolean ready;

    /** 是否需输出表头(true表示需要输出) */
    private boolean needFillHead = true;

    public boolean ready() {
        // 表头行
        if (!headCellBar.ready()) {
            // The sheet stays not ready when the header layout fails.
            return false;
        }
        // The body must start below the whole header: headRow 2 with a 3-row header gives at least
        // row 5, while a larger bodyRow set by the caller is kept.
        int newBodyRow = headRow + headCellBar.getHeadRowNum();
        if (bodyRow < newBodyRow) {
            bodyRow = newBodyRow;
        }
        // The flag is set only after bodyRow has been adjusted.
        ready = true;
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeadRow() {
        return headRow;
    }

    public void setHeadRow(int headRow) {
        this.headRow = headRow;
    }

    public int getBodyRow() {
        return bodyRow;
    }

    public void setBodyRow(int bodyRow) {
        this.bodyRow = bodyRow;
    }

    public int getRandomAccessWindowSize() {
        return randomAccessWindowSize;
    }

    public void setRandomAccessWindowSize(int randomAccessWindowSize) {
        this.randomAccessWindowSize = randomAccessWindowSize;
    }

    public HeadCellBar getHeadCellBar() {
        return headCellBar;
    }

    public void setHeadCellBar(HeadCellBar headCellBar) {
        this.headCellBar = headCellBar;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public boolean isNeedFillHead() {
        return needFillHead;
    }

    public void setNeedFillHead(boolean needFillHead) {
        this.needFillHead = needFillHead;
    }


}
