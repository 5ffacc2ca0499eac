/*
 * Exercises ExcelHelper.writeData end to end. Each test builds a WorkbookInfo with the small
 * builders and writes rows from a list, a map of lists or a data provider. It then rereads the
 * result from bytes, so the assertions see what a saved file holds. Cases cover two-row headers
 * with merges and typed cells, one data set per sheet, pages loaded after random waits, content
 * row height, vertical layout, value wrappers looked up by name, errors reported in ExportResult,
 * and saving to file and zip URLs.
 */
package kd.sit.sitbp.business.helper.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import kd.bos.exception.KDBizException;
import kd.sit.sitbp.business.helper.dataprovider.PageBatchDataProvider;
import kd.sit.sitbp.business.helper.dataprovider.StaticDataProvider;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.valuewrapper.ValueWrapper;
import kd.sit.sitbp.business.helper.valuewrapper.ValueWrapperName;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

class ExcelHelperTest {

    static HeadCellInfo cell(String prop, String desc, int row, int col) {
        HeadCellInfo info = new HeadCellInfo(prop);
        info.setDefaultDesc(desc);
        info.setRowNum(row);
        info.setColNum(col);
        return info;
    }

    /**
     * dataKey names the data set that fills this sheet.
     */
    static SheetInfo sheet(String name, String dataKey, HeadCellInfo... cells) {
        SheetInfo sheetInfo = new SheetInfo();
        sheetInfo.setName(name);
        sheetInfo.setDataKey(dataKey);
        sheetInfo.setHeadCellBar(new HeadCellBar().addHeadCellInfos(cells));
        return sheetInfo;
    }

    /**
     * Asserting ready() makes an incomplete description fail here rather than inside writeData.
     * The sheet list is copied into an ArrayList so it stays modifiable.
     */
    static WorkbookInfo workbook(SheetInfo... sheets) {
        WorkbookInfo info = new WorkbookInfo();
        info.setFileName("report");
        info.setSheetInfoList(new ArrayList<>(Arrays.asList(sheets)));
        assertTrue(info.ready());
        return info;
    }

    /**
     * Arguments alternate key and value, so row("v", 1) gives {v=1}; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Writing to bytes and parsing them back checks the serialized workbook rather than the
     * in-memory objects POI built.
     */
    static Workbook reread(Workbook wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Returns null for a missing cell and throws NullPointerException for a missing row.
     */
    static Cell at(Sheet sheet, int row, int col) {
        return sheet.getRow(row).getCell(col);
    }

    @Test
    void exportsListWithTwoRowHeadTypesAndMergedValues() throws IOException {
        // Header layout: base spans columns 0 and 1 of row 0 with no data, and dept and amount
        // each span rows 0 and 1 in columns 2 and 3. Name and date are both placed at row 1,
        // column 0, so date is expected to be pushed to column 1.
        HeadCellInfo base = cell(null, "基本信息", 0, 0);
        base.setColSpan(2);
        HeadCellInfo date = cell("date", "日期", 1, 0);
        date.setDataType("LOCAL_DATE");
        date.setBaseFormat("");
        HeadCellInfo dept = cell("dept", "部门", 0, 2);
        dept.setRowSpan(2);
        dept.setRequired(true);
        dept.setMergeRowWithSameValue(true);
        dept.setComment("必填");
        HeadCellInfo amount = cell("amount", "金额", 0, 3);
        amount.setRowSpan(2);
        amount.setDataType("DOUBLE");
        amount.setBaseFormat("0");
        amount.setScale(2);
        WorkbookInfo info = workbook(sheet("人员", "defaultData",
            base, cell("name", "姓名", 1, 0), date, dept, amount));
        // Values arrive in mixed forms: date as text and as LocalDate, amount as text and as an
        // integer, and the third row has no date or amount. The first two rows share a dept, which
        // should merge.
        List<Map<String, Object>> data = Arrays.asList(
            row("name", "张三", "date", "2024-01-02", "dept", "研发", "amount", "12.5"),
            row("name", "李四", "date", LocalDate.of(2024, 2, 3), "dept", "研发", "amount", 3),
            row("name", "王五", "dept", "财务"));
        ExportResult result = new ExportResult(0);

        Sheet sheet = reread(ExcelHelper.writeData(info, data, result)).getSheet("人员");

        // Three body rows are counted, and the body starts at row index 2, below the two header
        // rows.
        assertEquals(3, result.dealNum());
        assertTrue(result.getMessageList().isEmpty());
        assertEquals(2, info.getSheetInfoList().get(0).getBodyRow());
        HeadCellBar bar = info.getSheetInfoList().get(0).getHeadCellBar();
        List<String> contentProps = new ArrayList<>();
        for (int i = 0; i < bar.size(); i++) {
            contentProps.add(bar.get(i).getValueProp());
        }
        // Only cells with a value property become content columns, in column order, so base is
        // left out.
        assertEquals(Arrays.asList("name", "date", "dept", "amount"), contentProps);
        // the second row-1 cell is pushed right past the name column
        assertEquals(Arrays.asList("基本信息", null, "部门", "金额"), texts(sheet, 0, 4));
        assertEquals(Arrays.asList("姓名", "日期"), texts(sheet, 1, 2));
        List<CellRangeAddress> merged = sheet.getMergedRegions();
        // A1:B1 comes from the column span and C1:C2 from dept's row span. C3:C4 comes from the
        // equal dept values in spreadsheet rows 3 and 4; the differing third value is not merged.
        assertTrue(merged.contains(CellRangeAddress.valueOf("A1:B1")));
        assertTrue(merged.contains(CellRangeAddress.valueOf("C1:C2")));
        assertTrue(merged.contains(CellRangeAddress.valueOf("C3:C4")));
        // A required header is expected in a bold red font, carrying its comment text.
        Font required = sheet.getWorkbook().getFontAt(at(sheet, 0, 2).getCellStyle().getFontIndex());
        assertTrue(required.getBold());
        assertEquals(Font.COLOR_RED, required.getColor());
        assertEquals("必填", at(sheet, 0, 2).getCellComment().getString().getString());

        assertEquals("张三", at(sheet, 2, 0).getStringCellValue());
        assertEquals(LocalDate.of(2024, 1, 2), at(sheet, 2, 1).getLocalDateTimeCellValue().toLocalDate());
        assertEquals(LocalDate.of(2024, 2, 3), at(sheet, 3, 1).getLocalDateTimeCellValue().toLocalDate());
        assertEquals("yyyy-MM-dd", at(sheet, 2, 1).getCellStyle().getDataFormatString());
        assertEquals("研发", at(sheet, 2, 2).getStringCellValue());
        assertEquals("财务", at(sheet, 4, 2).getStringCellValue());
        assertEquals(12.5, at(sheet, 2, 3).getNumericCellValue());
        // The text "12.5" is written as a number, and base format "0" with scale 2 becomes "0.00".
        assertEquals("0.00", at(sheet, 2, 3).getCellStyle().getDataFormatString());
        assertEquals(3.0, at(sheet, 3, 3).getNumericCellValue());
        // A missing value leaves a blank cell, not zero.
        assertEquals(CellType.BLANK, at(sheet, 4, 3).getCellType());
    }

    /**
     * Reads count cells of a row as text, with null for missing or blank cells. getStringCellValue
     * throws on a numeric cell, so this suits text cells only.
     */
    static List<String> texts(Sheet sheet, int row, int count) {
        List<String> texts = new ArrayList<>();
        for (int col = 0; col < count; col++) {
            Cell cell = at(sheet, row, col);
            texts.add(cell == null || cell.getCellType() == CellType.BLANK ? null : cell.getStringCellValue());
        }
        return texts;
    }

    @Test
    void fillsEachSheetFromItsDataKey() throws IOException {
        // The keys match the sheets' data keys, and dealNum sums over sheets: 1 + 2 = 3.
        Map<String, List<?>> data = new HashMap<>();
        data.put("a", Collections.singletonList(row("v", "a1")));
        data.put("b", Arrays.asList(row("v", "b1"), row("v", "b2")));
        ExportResult fromMap = new ExportResult(0);
        Workbook wb = reread(ExcelHelper.writeData(workbook(sheet("A", "a", cell("v", "值", 0, 0)),
            sheet("B", "b", cell("v", "值", 0, 0))), data, fromMap));
        assertEquals(3, fromMap.dealNum());
        assertEquals("a1", at(wb.getSheet("A"), 1, 0).getStringCellValue());
        assertEquals("b2", at(wb.getSheet("B"), 2, 0).getStringCellValue());

        ExportResult fromProvider = new ExportResult(0);
        // Given a provider over the same map and only sheet B, only list b is written, giving 2
        // rows.
        wb = reread(ExcelHelper.writeData(workbook(sheet("B", "b", cell("v", "值", 0, 0))),
            new StaticDataProvider(data), fromProvider));
        assertEquals(2, fromProvider.dealNum());
        assertEquals("b1", at(wb.getSheet("B"), 1, 0).getStringCellValue());
    }

    /** Pages of "no" values, each loaded after a short random wait. */
    public static class NumberPages extends PageBatchDataProvider {
        @Override
        public List<?> queryData(String dataKey, int pageSize, int pageNum) {
            try {
                // A random wait of under 20 ms per page lets pages finish in varying order, so
                // rows have to be placed by page rather than by arrival.
                Thread.sleep((long) (Math.random() * 20));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            List<Map<String, Object>> page = new ArrayList<>();
            // Page n holds up to pageSize numbers starting at (n - 1) * pageSize and stops before
            // 995, so with size 10 page 100 holds 990 to 994, five numbers.
            for (int i = 0; i < pageSize && (pageNum - 1) * pageSize + i < 995; i++) {
                page.add(row("no", (pageNum - 1) * pageSize + i));
            }
            return page;
        }
    }

    @Test
    void writesEveryPageRowInItsPlace() throws IOException {
        HeadCellInfo no = cell("no", "序号", 0, 0);
        no.setDataType("INTEGER");
        no.setBaseFormat("0");
        no.setScale(2);
        PageBatchDataProvider provider = new NumberPages().addData(995, 10);
        // Adding data a second time to the same provider is expected to throw.
        assertThrows(KDBizException.class, () -> provider.addData(10, 10));
        ExportResult result = new ExportResult(0);

        Sheet sheet = reread(ExcelHelper.writeData(workbook(sheet("S", "defaultData", no)), provider, result))
            .getSheet("S");

        assertEquals(995, result.dealNum());
        for (int i = 0; i < 995; i++) {
            // Row i + 1 holds i; row 0 is the header.
            assertEquals(i, (int) at(sheet, i + 1, 0).getNumericCellValue());
        }
        // an integer column takes no decimal places, whatever its scale
        assertEquals("0", at(sheet, 1, 0).getCellStyle().getDataFormatString());
    }

    @Test
    void setsContentRowHeightWhereAllColumnsMerge() throws IOException {
        // The only column merges equal values, so both body rows merge into A2:A3 and the first
        // body row is expected to get the 400 height.
        HeadCellInfo dept = cell("dept", "部门", 0, 0);
        dept.setMergeRowWithSameValue(true);
        SheetInfo sheetInfo = sheet("M", "defaultData", dept);
        sheetInfo.getHeadCellBar().setContentRowHeight(400);
        ExportResult result = new ExportResult(0);

        Sheet sheet = reread(ExcelHelper.writeData(workbook(sheetInfo),
            Arrays.asList(row("dept", "研发"), row("dept", "研发")), result)).getSheet("M");

        assertTrue(result.getMessageList().isEmpty());
        assertEquals(400, sheet.getRow(1).getHeight());
        assertTrue(sheet.getMergedRegions().contains(CellRangeAddress.valueOf("A2:A3")));
    }

    @Test
    void verticalLayoutSwapsRowsAndColumns() throws IOException {
        SheetInfo sheetInfo = sheet("V", "defaultData", cell("name", "姓名", 0, 0), cell("age", "年龄", 0, 1));
        // With a vertical bar, each field is a row and each record a column, so row 0 reads 姓名, 甲,
        // 乙. Age has no data type, so 1 and 2 are expected as text.
        sheetInfo.getHeadCellBar().setHorizontal(false);
        Workbook wb = ExcelHelper.writeData(workbook(sheetInfo),
            Arrays.asList(row("name", "甲", "age", 1), row("name", "乙", "age", 2)), new ExportResult(0));

        Sheet sheet = reread(wb).getSheet("V");
        assertEquals(Arrays.asList("姓名", "甲", "乙"), texts(sheet, 0, 3));
        assertEquals(Arrays.asList("年龄", "1", "2"), texts(sheet, 1, 3));
    }

    /** Brackets text and doubles numbers. */
    public static class Bracket implements ValueWrapper {
        @Override
        public Object wrap(Object value, Class<?> type) {
            // Text targets are bracketed and any other target gets the value doubled, so a
            // non-numeric value there would fail the cast.
            return type == String.class ? "[" + value + "]" : ((Number) value).doubleValue() * 2;
        }
    }

    enum Wrappers implements ValueWrapperName {
        BRACKET;

        @Override
        public String getWrapperName() {
            // The wrapper name is the implementing class's full name, which ValueWrapper.wrapWith
            // passes to the extension lookup.
            return Bracket.class.getName();
        }
    }

    @Test
    void wrapsHeadAndBodyValuesWithWrappersFoundByName() throws IOException {
        // Name gets both a head and a body wrapper, while amount gets only a body one, so its
        // header stays unbracketed.
        HeadCellInfo name = cell("name", "姓名", 0, 0).ofHeadValueWrapper(Wrappers.BRACKET)
            .ofBodyValueWrapper(Wrappers.BRACKET);
        HeadCellInfo amount = cell("amount", "金额", 0, 1).ofBodyValueWrapper(Wrappers.BRACKET);
        amount.setDataType("DOUBLE");
        Workbook wb = ExcelHelper.writeData(workbook(sheet("W", "defaultData", name, amount)),
            Collections.singletonList(row("name", "甲", "amount", 4)), new ExportResult(0));

        Sheet sheet = reread(wb).getSheet("W");
        assertEquals(Arrays.asList("[姓名]", "金额"), texts(sheet, 0, 2));
        assertEquals("[甲]", at(sheet, 1, 0).getStringCellValue());
        // The DOUBLE column's 4 is doubled to 8.0.
        assertEquals(8.0, at(sheet, 1, 1).getNumericCellValue());
    }

    @Test
    void reportsErrorsToTheResult() {
        ExportResult noSheets = new ExportResult(0);
        // With no sheets there is no workbook and one message.
        assertNull(ExcelHelper.writeData(new WorkbookInfo(), Collections.emptyList(), noSheets));
        assertEquals(1, noSheets.getMessageList().size());

        WorkbookInfo needTemplate = workbook(sheet("T", "defaultData", cell("v", "值", 0, 0)));
        needTemplate.setNeedTemplate(true);
        ExportResult noTemplate = new ExportResult(0);
        // Requiring a template without naming one gives no workbook and one message.
        assertNull(ExcelHelper.writeData(needTemplate, Collections.emptyList(), noTemplate));
        assertEquals(Collections.singletonList("模板配置需要指定资源文件，请检查。"), noTemplate.getMessageList());

        ExportResult noContent = new ExportResult(0);
        // The only header cell has no value property, which leaves no content columns: one message
        // naming the sheet, and no rows written.
        ExcelHelper.writeData(workbook(sheet("H", "defaultData", cell(null, "标题", 0, 0))),
            Collections.singletonList(row("v", 1)), noContent);
        assertEquals(Collections.singletonList("H标题行为空，请检查。"), noContent.getMessageList());
        assertEquals(0, noContent.dealNum());
    }

    @Test
    void writesFileAndZipToUrls() throws IOException {
        Workbook first = ExcelHelper.writeData(workbook(sheet("A", "defaultData", cell("v", "值", 0, 0))),
            Collections.singletonList(row("v", "x")), new ExportResult(0));
        Workbook second = ExcelHelper.writeData(workbook(sheet("B", "defaultData", cell("v", "值", 0, 0))),
            Collections.singletonList(row("v", "y")), new ExportResult(0));

        String url = ExcelHelper.writeFile(first, "first.xlsx");
        assertTrue(url.endsWith("first.xlsx"));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("x", at(WorkbookFactory.create(in).getSheet("A"), 1, 0).getStringCellValue());
        }

        Map<String, Workbook> wbMap = new LinkedHashMap<>();
        wbMap.put("first.xlsx", first);
        wbMap.put("second.xlsx", second);
        // ZipFile reads the central directory, which an unfinished archive lacks
        try (ZipFile zip = new ZipFile(new File(URI.create(ExcelHelper.writeZipFile(wbMap, "all.zip"))))) {
            // Each map key becomes an entry name, so both workbooks are found by name.
            assertEquals(2, zip.size());
            assertEquals("x", at(WorkbookFactory.create(zip.getInputStream(zip.getEntry("first.xlsx")))
                .getSheet("A"), 1, 0).getStringCellValue());
            assertEquals("y", at(WorkbookFactory.create(zip.getInputStream(zip.getEntry("second.xlsx")))
                .getSheet("B"), 1, 0).getStringCellValue());
        }
    }
}
