/*
 * Creates a new CellStyle on a workbook for each call. The style name picks a preset: HEAD gets
 * thin borders, centered text and a bold font, BODY gets thin borders only, and any other name
 * gets nothing. Then font.bold, font.color and dataFormat from the parameter map are layered on
 * top. An empty style name falls back to the default name.
 */
package kd.sit.sitbp.business.helper.excel.cellstyle;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 单元格样式工厂：按样式名称生成基础样式，再叠加样式参数
 *
 */
public final class CellStyleFactory {

    private CellStyleFactory() {
    }

    public static CellStyle generateCellStyle(Workbook workbook, Map<String, Object> param, String styleName) {
        // Without a default name, an empty styleName leaves the name null, so no preset applies.
        return generateCellStyle(workbook, param, styleName, null);
    }

    /**
     * 生成workbook的新样式。同一workbook上的调用依次进行
     *
     * @param workbook 样式所属workbook
     * @param param 样式参数: font.bold(Boolean), font.color(short颜色索引), dataFormat(格式串)
     * @param styleName 样式名称
     * @param defaultStyleName 样式名称为空时使用的名称
     * @return 新样式
     */
    public static CellStyle generateCellStyle(Workbook workbook, Map<String, Object> param, String styleName,
                                              String defaultStyleName) {
        String name = StringUtils.isEmpty(styleName) ? defaultStyleName : styleName;
        // POI workbooks are not thread-safe, so creating styles, fonts and formats is serialized
        // per workbook.
        synchronized (workbook) {
            CellStyle cellStyle = workbook.createCellStyle();
            boolean head = DefaultCellStyleNameEnum.HEAD.getStyleName().equals(name);
            if (head || DefaultCellStyleNameEnum.BODY.getStyleName().equals(name)) {
                cellStyle.setBorderTop(BorderStyle.THIN);
                cellStyle.setBorderBottom(BorderStyle.THIN);
                cellStyle.setBorderLeft(BorderStyle.THIN);
                cellStyle.setBorderRight(BorderStyle.THIN);
            }
            if (head) {
                cellStyle.setAlignment(HorizontalAlignment.CENTER);
                cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            }
            Object bold = param == null ? null : param.get("font.bold");
            Object color = param == null ? null : param.get("font.color");
            // A font is added only for HEAD or when bold or color is given. Bold defaults to true
            // only for HEAD, so BODY with just font.color gets a non-bold colored font. font.bold
            // must be a Boolean and font.color a Short, or the cast fails.
            if (head || bold != null || color != null) {
                Font font = workbook.createFont();
                font.setBold(bold == null ? head : (Boolean) bold);
                if (color != null) {
                    font.setColor((Short) color);
                }
                cellStyle.setFont(font);
            }
            Object dataFormat = param == null ? null : param.get("dataFormat");
            if (dataFormat != null) {
                cellStyle.setDataFormat(workbook.createDataFormat().getFormat((String) dataFormat));
            }
            return cellStyle;
        }
    }
}
