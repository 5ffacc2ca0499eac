/*
 * Describes one header cell: where it sits, how far it spans, how its header text is resolved, and
 * how its header and body cells are styled and number-formatted. HeadCellBar sorts these cells
 * with PosComparator and calls ready on each with one shared map. ready fixes the final column,
 * records the columns the cell occupies, fills default style parameters when neither a style name
 * nor a parameter map is set, and stamps a position flag. fullFormat builds the body number format
 * from sign, baseFormat and scale, and the default body style depends on it.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleName;
import kd.sit.sitbp.business.helper.valuewrapper.ValueWrapperName;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Font;

/**
 * <p>表头单元格信息</p>
 *
 */
@SuppressWarnings("unused")
public class HeadCellInfo implements Serializable {

    /**
     * 默认的格式(文本格式）
     */
    public static final String DEFAULT_FORMAT = "@";

    public HeadCellInfo() {

    }

    /**
     * Giving a value property makes the cell a content column by isContent.
     */
    public HeadCellInfo(String valueProp) {
        this.valueProp = valueProp;
    }

    /**
     * 取值属性名称
     */
    private String valueProp;
    /**
     * 是否必填
     */
    private boolean required;

    /**
     * 是否隐藏
     */
    private boolean hidden;

    /**
     * 表头单元格值处理类
     */
    private String headValueWrapper;

    /**
     * 内容单元格值处理类
     */
    private String bodyValueWrapper;

    /**
     * 默认显示文本
     */
    private String defaultDesc;

    /**
     * 国际化资源base
     */
    private String i18nBase;

    /**
     * 国际化资源key
     */
    private String i18nKey;

    /**
     * 本列高度
     */
    private short height;

    /**
     * 本列宽度
     */
    private int width;

    /**
     * 本列所在行号
     */
    private int rowNum;

    /**
     * 本列所在列号
     */
    private int colNum;

    /**
     * 跨越行数，默认1行
     */
    private int rowSpan = 1;

    /**
     * 跨越列数，默认1列
     */
    private int colSpan = 1;

    /**
     * 完成就位才可后续操作
     */
    private boolean ready;

    /**
     * 是否同一列行合并(当同一列连续多行数据相同，则合并)
     */
    private boolean mergeRowWithSameValue;

    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 单元格格式
     */
    private String baseFormat = DEFAULT_FORMAT;

    /**
     * 正负号
     */
    private String sign;

    /**
     * 有效位
     */
    private int scale;


    // ----------------以下均非必填项-----------------

    /**
     * 表头样式
     */
    private String headStyleName;
    /**
     * 表体样式
     */
    private String bodyStyleName;
    /**
     * 表头单元格样式参数(不使用预设样式时才有)
     */
    private Map<String, Object> headStyleParam;

    /**
     * 表体单元格样式参数(不使用预设样式时才有)
     */
    private Map<String, Object> bodyStyleParam;

    /**
     * 批注内容
     */
    private String comment;

    /**
     * Position key such as "R0C2", built from the final row and column when ready runs; it is null
     * before that.
     */
    private String posFlag;

    /**
     * @param colNumOfRow 每行已占用到的下一列号
     * @return 返回true表示处理完毕
     */
    public boolean ready(Map<Integer, Integer> colNumOfRow) {
        // The cell only ever moves rightward: if an earlier cell in this row already reaches past
        // the declared column, the cell starts there instead, otherwise the declared column
        // stands.
        Integer nextColNum = colNumOfRow.get(rowNum);
        if (nextColNum != null && nextColNum > this.colNum) {
            this.colNum = nextColNum;
        }
        // Example: row 0, column 2, colSpan 3 and rowSpan 2 store 5 as the next free column for
        // rows 0 and 1, so later cells in either row start at 5 or beyond.
        nextColNum = this.colNum + colSpan;
        colNumOfRow.put(this.rowNum, nextColNum);
        // 预处理跨行数据
        if (rowSpan > 1) {
            for (int i = 1; i < rowSpan; i++) {
                colNumOfRow.put(this.rowNum + i, nextColNum);
            }
        }
        // 设置默认样式
        if (MapUtils.isEmpty(headStyleParam) && StringUtils.isEmpty(this.headStyleName)) {
            genDefaultHeadStyle();
        }
        if (MapUtils.isEmpty(bodyStyleParam) && StringUtils.isEmpty(this.bodyStyleName)) {
            genDefaultBodyStyle();
        }

        // The flag uses the adjusted column, so two cells declared at the same row and column get
        // different flags.
        this.posFlag = "R" + rowNum + "C" + colNum;
        this.ready = true;

        return true;
    }

    public String getPosFlag() {
        return this.posFlag;
    }

    public boolean isContent() {
        // Cells without a value property still take header space but are left out of HeadCellBar's
        // content columns.
        return !StringUtils.isEmpty(valueProp);
    }

    public String getI18nDesc() {
        // Header text comes from the platform resource manager, using defaultDesc together with
        // i18nKey and i18nBase.
        return ResManager.loadKDString(defaultDesc, i18nKey, i18nBase);
    }

    public String fullFormat() {
        // An empty baseFormat, or any data type that DataTypeEnum does not class as a number,
        // returns baseFormat as it is, so text columns keep "@".
        if (StringUtils.isEmpty(baseFormat) || !DataTypeEnum.isNumber(dataType)) {
            return baseFormat;
        }
        if (sign == null) {
            // A null sign is replaced in the field itself, so after the first call sign holds an
            // empty string.
            sign = "";
        }
        String styleStr = sign + baseFormat;
        // Integral types get only sign plus baseFormat. Decimal types get scale zeros appended:
        // empty sign, baseFormat "0" and scale 2 give "0.00".
        if (!DataTypeEnum.isDecimal(dataType)) {
            return styleStr;
        }
        StringBuilder sb = new StringBuilder(styleStr);
        // A scale of 0 or below adds no decimal point, so a decimal column with scale 0 is
        // formatted like an integer column.
        if (scale > 0) {
            sb.append('.');
            for (int i = 0; i < scale; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }

    public boolean needHeadSpecialStyle() {
        // After ready, a non-required cell whose head parameters were defaulted has an empty map
        // and reports false, while a required one reports true because of the bold red parameters.
        return !MapUtils.isEmpty(headStyleParam) || !StringUtils.isEmpty(this.headStyleName);
    }

    public boolean needBodySpecialStyle() {
        return !MapUtils.isEmpty(bodyStyleParam) || !StringUtils.isEmpty(this.bodyStyleName);
    }

    /**
     * The map is created even when nothing is added, so after ready the head parameters are
     * non-null; only required cells get the bold red font entries.
     */
    private void genDefaultHeadStyle() {
        if (this.headStyleParam == null) {
            this.headStyleParam = new HashMap<>(4);
        }
        if (required) {
            // Stored as plain key-value pairs; Font.COLOR_RED is POI's red font color index.
            headStyleParam.put("font.bold", true);
            headStyleParam.put("font.color", Font.COLOR_RED);
        }
    }

    private void genDefaultBodyStyle() {
        if (bodyStyleParam == null) {
            bodyStyleParam = new HashMap<>(4);
        }
        // Because baseFormat defaults to "@", fullFormat is usually non-empty and wins here; the
        // date and date-time patterns below apply only once baseFormat has been cleared.
        String format = fullFormat();
        if (!StringUtils.isEmpty(format)) {
            bodyStyleParam.put("dataFormat", format);
        } else if (!StringUtils.isEmpty(dataType)) {
            // With an empty format and a data type outside the four date names, no dataFormat is
            // put and the body parameters stay empty.
            switch (dataType) {
                case "DATE":
                case "LOCAL_DATE":
                    // LOCAL_DATE shares the DATE pattern, and LOCAL_DATE_TIME shares the DATE_TIME
                    // pattern.
                    bodyStyleParam.put("dataFormat", "yyyy-MM-dd");
                    break;
                case "DATE_TIME":
                case "LOCAL_DATE_TIME":
                    bodyStyleParam.put("dataFormat", "yyyy-MM-dd HH:mm:ss");
                    break;
                default:
                    break;
            }
        } else {
            // An empty format with no data type falls back to the text format.
            bodyStyleParam.put("dataFormat", HeadCellInfo.DEFAULT_FORMAT);
        }
    }

    /**
     * A null name clears the wrapper; both wrapper builders return this for chaining.
     */
    public HeadCellInfo ofHeadValueWrapper(ValueWrapperName valueWrapperName) {
        if (valueWrapperName == null) {
            this.setHeadValueWrapper(null);
        } else {
            this.setHeadValueWrapper(valueWrapperName.getWrapperName());
        }
        return this;
    }

    public HeadCellInfo ofBodyValueWrapper(ValueWrapperName valueWrapperName) {
        if (valueWrapperName == null) {
            this.setBodyValueWrapper(null);
        } else {
            this.setBodyValueWrapper(valueWrapperName.getWrapperName());
        }
        return this;
    }

    /**
     * Passing null clears the preset name, which lets ready generate default parameters again when
     * no parameter map is set.
     */
    public void setHeadStyle(CellStyleName cellStyleName) {
        if (cellStyleName != null) {
            this.setHeadStyleName(cellStyleName.getStyleName());
        } else {
            this.setHeadStyleName(null);
        }
    }

    public void setBodyStyle(CellStyleName cellStyleName) {
        if (cellStyleName != null) {
            this.setBodyStyleName(cellStyleName.getStyleName());
        } else {
            this.setBodyStyleName(null);
        }
    }

    public Map<String, Object> getHeadStyleParam() {
        return headStyleParam;
    }

    public Map<String, Object> getBodyStyleParam() {
        return bodyStyleParam;
    }

    public void setHeadStyleParam(Map<String, Object> headStyleParam) {
        this.headStyleParam = headStyleParam;
    }

    public void setBodyStyleParam(Map<String, Object> bodyStyleParam) {
        this.bodyStyleParam = bodyStyleParam;
    }

    public String getHeadStyleName() {
        return headStyleName;
    }

    public void setHeadStyleName(String headStyleName) {
        this.headStyleName = headStyleName;
    }

    public String getBodyStyleName() {
        return bodyStyleName;
    }

    public void setBodyStyleName(String bodyStyleName) {
        this.bodyStyleName = bodyStyleName;
    }

    public String getValueProp() {
        return valueProp;
    }

    public void setValueProp(String valueProp) {
        this.valueProp = valueProp;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getHeadValueWrapper() {
        return headValueWrapper;
    }

    public void setHeadValueWrapper(String headValueWrapper) {
        this.headValueWrapper = headValueWrapper;
    }

    public String getBodyValueWrapper() {
        return bodyValueWrapper;
    }

    public void setBodyValueWrapper(String bodyValueWrapper) {
        this.bodyValueWrapper = bodyValueWrapper;
    }

    public String getDefaultDesc() {
        return defaultDesc;
    }

    public void setDefaultDesc(String defaultDesc) {
        this.defaultDesc = defaultDesc;
    }

    public String getI18nBase() {
        return i18nBase;
    }

    public void setI18nBase(String i18nBase) {
        this.i18nBase = i18nBase;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isMergeRowWithSameValue() {
        return mergeRowWithSameValue;
    }

    public void setMergeRowWithSameValue(boolean mergeRowWithSameValue) {
        this.mergeRowWithSameValue = mergeRowWithSameValue;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getBaseFormat() {
        return baseFormat;
    }

    public void setBaseFormat(String baseFormat) {
        this.baseFormat = baseFormat;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * <p>单元格行列排序</p>
     * 先按列排序，再按行排序
     *
     */
    public static class PosComparator implements Comparator<HeadCellInfo> {

        @Override
        public int compare(HeadCellInfo o1, HeadCellInfo o2) {
            // Ascending by column, ties broken by row, so HeadCellBar places cells left to right
            // and top to bottom within a column.
            int diff = o1.getColNum() - o2.getColNum();
            if (diff != 0) {
                return diff;
            }
            return o1.getRowNum() - o2.getRowNum();
        }
    }

}
