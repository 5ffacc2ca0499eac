/*
 * Holds the header cells of one sheet and lays them out before writing. Cells are added through
 * addHeadCellInfos. ready then sorts them by column and row and walks them with one shared map of
 * each row's next free column, so every HeadCellInfo can push itself right past cells already
 * placed. Cells that carry a value property become the content columns, sorted by final column,
 * and size and get index those. Style names fall back to the HEAD and BODY defaults when unset,
 * and the header row count comes from the rows the layout touched.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleName;
import kd.sit.sitbp.business.helper.excel.cellstyle.DefaultCellStyleNameEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>表头信息</p>
 *
 */
@SuppressWarnings("unused")
public class HeadCellBar implements Serializable {

    /**
     * 默认的表头单元格样式
     */
    private String headCellStyleName;

    /**
     * 默认的表体单元格样式
     */
    private String bodyCellStyleName;

    /**
     * 表头单元格信息集合
     */
    private List<HeadCellInfo> headCellInfoList;

    /**
     * 内容单元格信息集合(表头信息经准备好后的不含合并行)
     */
    private List<HeadCellInfo> contentHeadCellInfoList;

    /**
     * 完成准备才可后续操作
     */
    private boolean ready;

    // 默认表头占用一行
    private int headRowNum = 1;
    // 默认横向输出表头
    private boolean horizontal = true;
    // 默认的表头高度
    private int headRowHeight;
    // 内容行默认高度
    private int contentRowHeight;

    // 表头是否需要输出(默认需要输出表头)
    private boolean headShouldWritten = true;

    /**
     * Returns 0 until ready has built the content list, and also after ready runs on an empty cell
     * list, because that path never creates it.
     */
    public int size() {
        return contentHeadCellInfoList == null ? 0 : contentHeadCellInfoList.size();
    }

    /**
     * 准备：计算列的位置
     */
    public boolean ready() {
        // With no cells there is nothing to place, so headRowNum keeps its default of 1 and the
        // content list stays null.
        if (CollectionUtils.isEmpty(headCellInfoList)) {
            this.ready = true;
            return true;
        }
        // Sorting happens in place on the caller's list, column first then row, so each cell sees
        // the columns taken by every cell to its left. Example: two row-0 cells both declared at
        // column 0 end up at columns 0 and 1, because the second finds that row 0's next free
        // column is 1.
        Collections.sort(headCellInfoList, new HeadCellInfo.PosComparator());

        Map<Integer, Integer> colNumOfRow = new HashMap<>(4);
        contentHeadCellInfoList = new ArrayList<>(headCellInfoList.size());

        for (HeadCellInfo headCellInfo : headCellInfoList) {
            if (!headCellInfo.ready(colNumOfRow)) {
                this.ready = false;
                return false;
            }
            if (headCellInfo.isContent()) {
                contentHeadCellInfoList.add(headCellInfo);
            }
        }
        // Each distinct row reached by a cell or by its rowSpan gets one map entry, so the entry
        // count becomes the header height; a header using rows 0 and 1 gives 2.
        this.headRowNum = colNumOfRow.size();
        // Content columns are sorted again by the column numbers fixed above, because pushing
        // cells right can change their order from the first sort.
        contentHeadCellInfoList.sort(Comparator.comparingInt(HeadCellInfo::getColNum));
        this.ready = true;
        return true;
    }

    public HeadCellInfo get(int i) {
        return contentHeadCellInfoList.get(i);
    }

    public HeadCellBar addHeadCellInfos(HeadCellInfo... headCellInfos) {
        if (headCellInfos == null) {
            return this;
        }
        if (headCellInfoList == null) {
            // A single cell gets room for 16, so later one-at-a-time calls do not regrow the list
            // at once; a null array and null entries are skipped.
            headCellInfoList = new ArrayList<>(headCellInfos.length == 1 ? 16 : headCellInfos.length);
        }
        for (HeadCellInfo headCellInfo : headCellInfos) {
            if (headCellInfo != null) {
                headCellInfoList.add(headCellInfo);
            }
        }
        return this;
    }

    public void ofHeadCellStyle(CellStyleName cellStyleName) {
        if (cellStyleName != null) {
            setHeadCellStyleName(cellStyleName.getStyleName());
        }
    }

    public void ofBodyCellStyle(CellStyleName cellStyleName) {
        if (cellStyleName != null) {
            setBodyCellStyleName(cellStyleName.getStyleName());
        }
    }

    public String getHeadCellStyleName() {
        return StringUtils.isEmpty(headCellStyleName) ? DefaultCellStyleNameEnum.HEAD.getStyleName() : headCellStyleName;
    }

    public void setHeadCellStyleName(String headCellStyleName) {
        this.headCellStyleName = headCellStyleName;
    }

    public String getBodyCellStyleName() {
        return StringUtils.isEmpty(bodyCellStyleName) ? DefaultCellStyleNameEnum.BODY.getStyleName() : bodyCellStyleName;
    }

    public void setBodyCellStyleName(String bodyCellStyleName) {
        this.bodyCellStyleName = bodyCellStyleName;
    }

    public List<HeadCellInfo> getHeadCellInfoList() {
        return headCellInfoList;
    }

    public void setHeadCellInfoList(List<HeadCellInfo> headCellInfoList) {
        this.headCellInfoList = headCellInfoList;
    }

    public List<HeadCellInfo> getContentHeadCellInfoList() {
        return contentHeadCellInfoList;
    }

    public void setContentHeadCellInfoList(List<HeadCellInfo> contentHeadCellInfoList) {
        this.contentHeadCellInfoList = contentHeadCellInfoList;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getHeadRowNum() {
        return headRowNum;
    }

    public void setHeadRowNum(int headRowNum) {
        this.headRowNum = headRowNum;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public int getHeadRowHeight() {
        return headRowHeight;
    }

    public void setHeadRowHeight(int headRowHeight) {
        this.headRowHeight = headRowHeight;
    }

    public int getContentRowHeight() {
        return contentRowHeight;
    }

    public void setContentRowHeight(int contentRowHeight) {
        this.contentRowHeight = contentRowHeight;
    }

    public boolean isHeadShouldWritten() {
        return headShouldWritten;
    }

    public void setHeadShouldWritten(boolean headShouldWritten) {
        this.headShouldWritten = headShouldWritten;
    }
}
