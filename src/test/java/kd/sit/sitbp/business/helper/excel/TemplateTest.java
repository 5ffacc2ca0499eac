/*
 * Tests that ExcelHelper.writeData fills a template workbook with data rows while keeping the
 * template's own head. The template's texts, fill style and merged region must survive, the two
 * data rows must follow its two head rows, and the configured amount column must get its number
 * format and a thin border. The same template layout is fed three ways: as an xlsx stream, through
 * a loader that reads a temp file by URL, and as an xls stream. One shared method rereads and
 * checks each result, and the written name's extension must match the template's format.
 */
package kd.sit.sitbp.business.helper.excel;

import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.at;
import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.cell;
import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.reread;
import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.row;
import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.sheet;
import static kd.sit.sitbp.business.helper.excel.ExcelHelperTest.workbook;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.stream.InputStreamLoader;
import kd.sit.sitbp.business.helper.stream.StreamLoaderName;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class TemplateTest {

    /** Loads a template from a URL. */
    public static class UrlLoader implements InputStreamLoader {
        @Override
        public InputStream load(String url) throws IOException {
            // Any URL the JDK can open works here, including the file: URI the test builds from a
            // temp path.
            return new URL(url).openStream();
        }
    }

    /**
     * Names the template loader for setResource; the SPI name of its only constant is UrlLoader's
     * class name.
     */
    enum Loaders implements StreamLoaderName {
        URL;

        @Override
        public String getSpiName() {
            return UrlLoader.class.getName();
        }
    }

    /**
     * Builds the same head in whichever format the given workbook has and returns its bytes: two
     * rows of yellow, solid-filled text cells, with the first row's two cells merged as A1:B1.
     */
    static byte[] template(Workbook wb) throws IOException {
        CellStyle style = wb.createCellStyle();
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Sheet sheet = wb.createSheet("人员");
        String[][] texts = {{"基本信息", ""}, {"姓名", "金额"}};
        for (int r = 0; r < 2; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < 2; c++) {
                row.createCell(c).setCellValue(texts[r][c]);
                row.getCell(c).setCellStyle(style);
            }
        }
        sheet.addMergedRegion(CellRangeAddress.valueOf("A1:B1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    /**
     * Configures a two-row head for the same sheet: a top cell spanning two columns, with the name
     * and amount columns under it. Its titles differ from the template's texts, so the asserts can
     * tell which head was written. The amount is DOUBLE with base format 0 and scale 2, which is
     * expected to come out as 0.00.
     */
    static WorkbookInfo info() {
        HeadCellInfo base = cell(null, "配置的表头", 0, 0);
        base.setColSpan(2);
        HeadCellInfo amount = cell("amount", "配置的金额", 1, 1);
        amount.setDataType("DOUBLE");
        amount.setBaseFormat("0");
        amount.setScale(2);
        return workbook(sheet("人员", "defaultData", base, cell("name", "配置的姓名", 1, 0), amount));
    }

    /**
     * There are two rows, so dealNum must be 2.
     */
    static final List<Map<String, Object>> DATA = Arrays.asList(
        row("name", "甲", "amount", 1.5), row("name", "乙", "amount", 2));

    static void assertTemplateKeptAndBodyWritten(Workbook written, ExportResult result) throws IOException {
        assertEquals(Collections.emptyList(), result.getMessageList());
        assertEquals(2, result.dealNum());
        Sheet sheet = reread(written).getSheet("人员");
        // The template text, not the configured title, shows that the head came from the template
        // rather than from info().
        assertEquals("基本信息", at(sheet, 0, 0).getStringCellValue());
        assertEquals("金额", at(sheet, 1, 1).getStringCellValue());
        assertEquals(FillPatternType.SOLID_FOREGROUND, at(sheet, 1, 0).getCellStyle().getFillPattern());
        // There must be exactly one merged region, so the configured colSpan of 2 must not add a
        // second merge over the template's A1:B1.
        assertEquals(Collections.singletonList(CellRangeAddress.valueOf("A1:B1")), sheet.getMergedRegions());
        assertEquals("乙", at(sheet, 3, 0).getStringCellValue());
        assertEquals(1.5, at(sheet, 2, 1).getNumericCellValue());
        // Base format 0 with scale 2 gives 0.00.
        assertEquals("0.00", at(sheet, 2, 1).getCellStyle().getDataFormatString());
        // The template sets no borders, so a thin border on a body cell shows that the writer
        // styled the data cells itself.
        assertEquals(BorderStyle.THIN, at(sheet, 2, 0).getCellStyle().getBorderTop());
    }

    @Test
    void fillsTemplateGivenAsStreamOrThroughLoaderAndKeepsItsHead() throws IOException {
        byte[] xlsx = template(new XSSFWorkbook());
        WorkbookInfo streamed = info();
        ExportResult result = new ExportResult(0);
        assertTemplateKeptAndBodyWritten(
            ExcelHelper.writeData(streamed, DATA, new ByteArrayInputStream(xlsx), result), result);
        assertTrue(streamed.fullName().endsWith(".xlsx"));

        Path file = Files.createTempFile("template", ".xlsx");
        Files.write(file, xlsx);
        WorkbookInfo loaded = info();
        // Here the template comes through the loader, from needTemplate and a resource named by
        // Loaders.URL with the temp file's URI, so writeData takes no stream.
        loaded.setNeedTemplate(true);
        loaded.setResource(Loaders.URL, file.toUri().toString());
        // A fresh ExportResult for each case keeps dealNum and the messages to that case alone.
        result = new ExportResult(0);
        assertTemplateKeptAndBodyWritten(ExcelHelper.writeData(loaded, DATA, result), result);

        WorkbookInfo xls = info();
        result = new ExportResult(0);
        // The same layout is written as HSSF, so the checks cover the binary xls format too.
        assertTemplateKeptAndBodyWritten(ExcelHelper.writeData(xls, DATA,
            new ByteArrayInputStream(template(new HSSFWorkbook())), result), result);
        assertTrue(xls.fullName().endsWith(".xls"));
    }
}
