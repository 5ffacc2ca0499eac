/*
 * Exports orders to Excel twice, once from a five-row list and once from forty-five rows served
 * page by page, then saves the first workbook as a file and both workbooks as one zip. describe
 * supplies the WorkbookInfo that each writeData call needs. check stops the run after any
 * writeData call that returns null or reports messages. main throws at the end if either saved URL
 * is null.
 */
package kd.sit.sitbp.example;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sit.sitbp.business.helper.dataprovider.PageBatchDataProvider;
import kd.sit.sitbp.business.helper.excel.ExcelHelper;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出示例: 描述workbook, 写入一组记录与分页加载的数据, 保存为文件及zip
 *
 */
public class ExcelExportExample {

    /**
     * 分页数据: 按页号从订单中取出一页
     */
    static class OrderPages extends PageBatchDataProvider {
        private final List<Map<String, Object>> orders;

        OrderPages(List<Map<String, Object>> orders) {
            this.orders = orders;
        }

        @Override
        public List<?> queryData(String dataKey, int pageSize, int pageNum) {
            // Page numbers start at 1. With size 10, page 5 starts at index 40, and for 45 orders
            // Math.min caps its end at 45, giving five rows. A page starting past the end of the
            // list makes subList throw.
            int from = (pageNum - 1) * pageSize;
            return orders.subList(from, Math.min(from + pageSize, orders.size()));
        }
    }

    public static void main(String[] args) {
        WorkbookInfo listInfo = describe("orders");
        ExportResult listResult = new ExportResult(0);
        // writeData records into listResult the number of rows written and any messages; check and
        // the println read them afterwards.
        Workbook listWb = ExcelHelper.writeData(listInfo, orders(5), listResult);
        check(listWb, listResult);
        String listUrl = ExcelHelper.writeFile(listWb, listInfo.fullName());
        System.out.println(listInfo.fullName() + ": " + listResult.dealNum() + " rows, " + listUrl);

        WorkbookInfo pagedInfo = describe("orders-paged");
        ExportResult pagedResult = new ExportResult(0);
        // With 45 orders, count / 2 is 22 in integer division, so orders 1 to 22 get the first
        // region and 23 to 45 the second.
        List<Map<String, Object>> orders = orders(45);
        Workbook pagedWb = ExcelHelper.writeData(pagedInfo,
            new OrderPages(orders).addData(orders.size(), 10), pagedResult);
        check(pagedWb, pagedResult);
        System.out.println(pagedInfo.fullName() + ": " + pagedResult.dealNum() + " rows");

        Map<String, Workbook> wbMap = new LinkedHashMap<>();
        wbMap.put(listInfo.fullName(), listWb);
        wbMap.put(pagedInfo.fullName(), pagedWb);
        String zipUrl = ExcelHelper.writeZipFile(wbMap, "orders.zip");
        System.out.println("orders.zip: " + zipUrl);
        // This is checked only after printing, so a failed save still prints a null URL before the
        // exception.
        if (listUrl == null || zipUrl == null) {
            throw new IllegalStateException("Export failed");
        }
    }

    /**
     * 两行表头: "订单"跨"名称""日期"两列, "区域"(相同值合并)与"金额"各跨两行
     */
    static WorkbookInfo describe(String fileName) {
        // This is a group cell with no value property. It only labels the header and spans columns
        // 0 and 1 of row 0, above name and date in row 1.
        HeadCellInfo order = headCell(null, "订单", 0, 0);
        order.setColSpan(2);
        HeadCellInfo date = headCell("date", "日期", 1, 1);
        date.setDataType("LOCAL_DATE");
        date.setBaseFormat("");
        HeadCellInfo region = headCell("region", "区域", 0, 2);
        region.setRowSpan(2);
        region.setMergeRowWithSameValue(true);
        HeadCellInfo amount = headCell("amount", "金额", 0, 3);
        amount.setRowSpan(2);
        amount.setRequired(true);
        amount.setDataType("DOUBLE");
        amount.setBaseFormat("#,##0");
        // The scale adds decimal places to the base format; the tests expect base "0" with scale 2
        // to become "0.00".
        amount.setScale(2);

        SheetInfo sheetInfo = new SheetInfo();
        sheetInfo.setName("订单");
        sheetInfo.setHeadCellBar(new HeadCellBar().addHeadCellInfos(order, headCell("name", "名称", 1, 0),
            date, region, amount));
        WorkbookInfo workbookInfo = new WorkbookInfo();
        workbookInfo.setFileName(fileName);
        List<SheetInfo> sheets = new ArrayList<>();
        sheets.add(sheetInfo);
        workbookInfo.setSheetInfoList(sheets);
        if (!workbookInfo.ready()) {
            throw new IllegalStateException("Workbook description is incomplete");
        }
        return workbookInfo;
    }

    static HeadCellInfo headCell(String valueProp, String desc, int rowNum, int colNum) {
        HeadCellInfo cell = new HeadCellInfo(valueProp);
        cell.setDefaultDesc(desc);
        cell.setRowNum(rowNum);
        cell.setColNum(colNum);
        return cell;
    }

    /**
     * Order 3 gets amount 31.5. For count 5, count / 2 is 2, so orders 1 and 2 share the first
     * region and orders 3 to 5 the second, which gives the merged column a run to merge.
     */
    static List<Map<String, Object>> orders(int count) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (int no = 1; no <= count; no++) {
            Map<String, Object> order = new HashMap<>();
            order.put("name", "订单" + no);
            order.put("date", LocalDate.of(2024, 1, 1).plusDays(no));
            order.put("region", no <= count / 2 ? "华东" : "华南");
            order.put("amount", no * 10.5);
            orders.add(order);
        }
        return orders;
    }

    /**
     * Every message is printed before the decision, so all of them are visible even when the
     * export then fails on a null workbook or a non-empty message list.
     */
    static void check(Workbook wb, ExportResult result) {
        result.getMessageList().forEach(message -> System.out.println("message: " + message));
        if (wb == null || !result.getMessageList().isEmpty()) {
            throw new IllegalStateException("Export failed");
        }
    }
}
