/*
 * Builds Excel workbooks from template metadata and data, then stores them as temp files. The
 * writeData overloads turn lists or maps into a StaticDataProvider and reach the provider
 * overload. That overload opens a template or a blank streaming workbook, makes sure a sheet
 * exists for each SheetInfo, and hands each sheet to fillSheet. fillSheet runs on
 * EXPORT_EXCEL_POOL: it writes the head through fillHead, then pulls batches from the provider and
 * writes each one with fillContent in its own task, under the workbook's lock. newWorkbook sets
 * the "useTemplate" GlobalParam, which tells fillHead to leave a template's head text alone, and a
 * latch with one count per sheet limits the wait to five minutes.
 */
package kd.sit.sitbp.business.helper.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.sit.sitbp.business.helper.dataprovider.DataBatch;
import kd.sit.sitbp.business.helper.dataprovider.DataProvider;
import kd.sit.sitbp.business.helper.dataprovider.StaticDataProvider;
import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleFactory;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.stream.StreamHelper;
import kd.sit.sitbp.business.helper.valuewrapper.ValueWrapper;
import kd.sit.sitbp.common.util.GlobalParam;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel辅助类，对应于具体的模板
 *
 */
public class ExcelHelper {
    /**
     * Only static methods; the class is never instantiated.
     */
    private ExcelHelper() {
    }

    private static final Log LOGGER = LogFactory.getLog(ExcelHelper.class);

    /**
     * Shared by the per-sheet tasks and the per-batch tasks of every export; batch tasks are
     * queued from inside sheet tasks, so both kinds compete for the same threads.
     */
    public static final ExecutorService EXPORT_EXCEL_POOL = ThreadPools.newExecutorService("EXCEL_HELPER_POOL", 120);

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataList 默认数据
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     List<?> dataList,
                                     ExportResult exportResult) {
        // Passes no explicit template stream, so the provider overload falls back to
        // workbookInfo's own resource if it has one.
        return writeData(workbookInfo, dataList, null, exportResult);
    }

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataListMap  key为sheetInfo里的dataKey，value为此data要写到的sheet对应的数据
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     Map<String,List<?>> dataListMap,
                                     ExportResult exportResult) {
        return writeData(workbookInfo, dataListMap, null, exportResult);
    }

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataProvider 数据提供器，负责每个sheet的数据提供
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     DataProvider dataProvider,
                                     ExportResult exportResult) {
        return writeData(workbookInfo, dataProvider, null, exportResult);
    }

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataList 默认数据
     * @param resourceInputStream 指定模板资源输入流
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     List<?> dataList,
                                     InputStream resourceInputStream,
                                     ExportResult exportResult) {
        // Checked here as well as in the provider overload, so an empty sheet list is reported
        // before any map is built.
        List<SheetInfo> sheetInfoList = workbookInfo.getSheetInfoList();
        if (CollectionUtils.isEmpty(sheetInfoList)) {
            exportResult.addMessage(
                    ResManager.loadKDString("模板【Sheet配置】信息不完整，请检查",
                            "ExcelHelper_0", "sit-sitbp-business")
            );
            return null;
        }

        // The list is filed under DataProvider.DEF_DATA_KEY. dataList must not be null, because
        // ConcurrentHashMap rejects null values.
        Map<String, List<?>> dataListMap = new ConcurrentHashMap<>(2);
        dataListMap.put(DataProvider.DEF_DATA_KEY, dataList);
        return writeData(workbookInfo, dataListMap, resourceInputStream, exportResult);
    }

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataListMap  key为sheetInfo里的dataKey，value为此data要写到的sheet对应的数据
     * @param resourceInputStream 指定模板资源输入流
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     Map<String,List<?>> dataListMap,
                                     InputStream resourceInputStream,
                                     ExportResult exportResult) {
        // Workbook-level data is copied first and the caller's map second, so on a shared key the
        // caller's list wins: if both hold key "a", the argument's list is the one written.
        Map<String, List<?>> dataListMapNew = new ConcurrentHashMap<>(8);
        if (workbookInfo.getDataListMap() != null) {
            dataListMapNew.putAll(workbookInfo.getDataListMap());
        }

        if (dataListMap != null) {
            dataListMapNew.putAll(dataListMap);
        }

        // A StaticDataProvider serves these fixed lists through the same batch interface that a
        // live provider uses.
        return writeData(workbookInfo, new StaticDataProvider(dataListMapNew), resourceInputStream, exportResult);
    }

    /**
     *
     * 将数据写到指定的workbook里
     *
     * @param workbookInfo 元数据
     * @param dataProvider 数据提供器，负责每个sheet的数据提供
     * @param resourceInputStream 指定的模板资源输入流
     * @param exportResult 异步任务写报告进度的模型
     * @return 写好数据的workbook，失败时为null
     */
    public static Workbook writeData(WorkbookInfo workbookInfo,
                                     DataProvider dataProvider,
                                     InputStream resourceInputStream,
                                     ExportResult exportResult) {
        try {
            // An explicit stream takes precedence; the configured resource is used only when none
            // was passed.
            if (resourceInputStream == null && workbookInfo.hasResource()) {
                resourceInputStream = workbookInfo.getResource();
            }

            // Checked after the fallback, so a workbook that needs a template fails only when
            // neither source gives a stream.
            if (workbookInfo.isNeedTemplate() && resourceInputStream == null) {
                LOGGER.error("Workbook of {} need template, but inputStream is null", workbookInfo.fullName());
                exportResult.addMessage(ResManager.loadKDString("模板配置需要指定资源文件，请检查。",
                        "ExcelHelper_1", "sit-sitbp-business"));
                return null;
            }

            List<SheetInfo> sheetInfoList = workbookInfo.getSheetInfoList();
            if (CollectionUtils.isEmpty(sheetInfoList)) {
                LOGGER.error("Sheet of WB {} is empty", workbookInfo.fullName());
                exportResult.addMessage(
                        ResManager.loadKDString("模板【Sheet配置】信息不完整，请检查。",
                                "ExcelHelper_0", "sit-sitbp-business")
                );
                return null;
            }

            // Must run before any fillSheet call, because newWorkbook sets the "useTemplate"
            // GlobalParam, which fillSheet captures and copies into each worker for fillHead to
            // read.
            Workbook wb = newWorkbook(resourceInputStream, workbookInfo);

            // One count per sheet. Each sheet task counts down in its finally block, including
            // when it fails or stops at an empty head.
            CountDownLatch latch = new CountDownLatch(sheetInfoList.size());
            for (int i = 0; i < sheetInfoList.size(); i++) {
                SheetInfo sheetInfo = sheetInfoList.get(i);
                // A sheet that already exists in the template is filled in place; otherwise a new
                // sheet is appended and renamed, since createSheet() picks a default name.
                Sheet sheet = wb.getSheet(sheetInfo.getName());
                if (sheet == null) {
                    sheet = wb.createSheet();
                    int sheetIndex = wb.getSheetIndex(sheet);
                    wb.setSheetName(sheetIndex, sheetInfo.getName());
                }

                // -1 keeps every row in memory instead of flushing rows beyond the window, so
                // batches that arrive out of order and getRow calls on earlier rows (merges, row
                // heights, head sizing) still find their rows.
                if (sheet instanceof SXSSFSheet) {
                    ((SXSSFSheet) sheet).setRandomAccessWindowSize(-1);
                }

                fillSheet(dataProvider, exportResult, latch, sheetInfo, sheet);
            }

            try {
                //5分钟时间
                if (latch.await(5L, TimeUnit.MINUTES)) {
                    return wb;
                } else {
                    exportResult.addMessage(
                            ResManager.loadKDString("信息量过大，下载超时。",
                                    "ExcelHelper_2", "sit-sitbp-business")
                    );
                }
            } catch (InterruptedException ignored) {
                // The interruption is reported, not rethrown, and the method still returns null.
                exportResult.addMessage(
                        ResManager.loadKDString("下载过程被打断，信息可能不完整，建议重新下载。",
                                "ExcelHelper_3", "sit-sitbp-business")
                );
            }

            return null;
        } finally {
            // Clears the calling thread's GlobalParam values on every exit path, including the
            // "useTemplate" flag that newWorkbook set.
            GlobalParam.remove();
        }
    }


    /**
     * Serializes the whole workbook into memory, stores the bytes in the common temp-file cache
     * under fileName and returns the cache's URL. Any exception is logged and null is returned,
     * and both streams are closed in finally.
     */
    public static String writeFile(Workbook wb, String fileName) {
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);

            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inStream, 10000);
        } catch (Exception e) {
            LOGGER.error("Error occurs when writeFile", e);
        } finally {
            StreamHelper.closeSafely(outStream, inStream);
        }

        return null;
    }

    /**
     * Packs each workbook as a zip entry named by its map key, in the map's iteration order, and
     * returns StreamHelper.writeFile's result for the whole archive, or null after an IOException.
     */
    public static String writeZipFile(Map<String, Workbook> wbMap, String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(outputStream);
        try {
            for (Map.Entry<String, Workbook> entry : wbMap.entrySet()) {
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                entry.getValue().write(zos);
                // Each entry must be closed before the next putNextEntry starts a new one.
                zos.closeEntry();
            }

            // finish writes the archive's closing directory into the buffer, so toByteArray below
            // sees a complete zip.
            zos.finish();

            return StreamHelper.writeFile(fileName, new ByteArrayInputStream(outputStream.toByteArray()));
        } catch (IOException e) {
            LOGGER.error("Error occurs when writeFile", e);
        } finally {
            StreamHelper.closeSafely(zos, outputStream);
        }
        return null;
    }

    private static void fillSheet(DataProvider dataProvider, ExportResult exportResult, CountDownLatch latch,
                                  SheetInfo sheetInfo, Sheet sheet) {
        // Both are read on the calling thread before the task is queued, so the worker gets the
        // caller's values.
        final RequestContext ctx = RequestContext.get();
        final Map<String, Object> globalParams = GlobalParam.getAll();
        // Each sheet is filled on the shared pool. The caller's RequestContext and GlobalParam
        // values are captured above and copied into the worker, since pool threads do not carry
        // them.
        EXPORT_EXCEL_POOL.execute(() -> {
            RequestContext.copyAndSet(ctx);
            GlobalParam.setAll(globalParams);
            try {
                Map<String, CellStyle> bodyCellStyleMap;
                // When the head is not filled, the body style map stays empty, so every body cell
                // gets a null style and newCell then neither styles nor merges it.
                if (sheetInfo.isNeedFillHead()) {
                    // Under the workbook's lock, as head merges add styles to the shared workbook.
                    synchronized (sheet.getWorkbook()) {
                        bodyCellStyleMap = fillHead(sheet, sheetInfo);
                    }
                    // Null (no HeadCellBar) or empty (no content columns) ends this sheet before
                    // any batch is requested from the provider.
                    if (bodyCellStyleMap == null || bodyCellStyleMap.size() == 0) {
                        exportResult.addMessage(
                                ResManager.loadKDString(sheetInfo.getName() + "标题行为空，请检查。",
                                        "ExcelHelper_5", "sit-sitbp-business", sheetInfo.getName())
                        );
                        return;
                    }
                } else {
                    bodyCellStyleMap = new HashMap<>(0) ;
                }

                // Polls the provider for this sheet's dataKey. A null or empty batch is waited on
                // for 500 ms and then polled again, so the loop ends only when hasNextData returns
                // false.
                while (dataProvider.hasNextData(sheetInfo.getDataKey())) {
                    DataBatch dataBatch = dataProvider.getNextData(sheetInfo.getDataKey());
                    if (dataBatch == null || !dataBatch.hasData()) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(500L);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                    // Each batch runs as its own task, so batches of one sheet may be written in
                    // any order, one at a time per workbook, as POI's sheets are not thread-safe.
                    // Placement comes from the batch's start row plus bodyRow, not from the order
                    // of arrival.
                    EXPORT_EXCEL_POOL.execute(()->{
                        // Only the RequestContext is copied into batch tasks; GlobalParam is not
                        // set here.
                        RequestContext.copyAndSet(ctx);
                        try {
                            // 填充内容
                            synchronized (sheet.getWorkbook()) {
                                // The target row is the batch's startRow plus the sheet's bodyRow:
                                // startRow 200 with bodyRow 2 puts the batch's first record at row
                                // 202.
                                fillContent(sheet, sheetInfo, dataBatch.getDataList(), dataBatch.getStartRow() + sheetInfo.getBodyRow(), bodyCellStyleMap, exportResult);
                            }
                        } catch (Exception e) {
                            exportResult.addMessage(
                                    ResManager.loadKDString("数据填充出现异常。",
                                            "ExcelHelper_6", "sit-sitbp-business")
                            );
                            LOGGER.error("Error occurs when fillContent", e);
                        }finally {
                            // Every batch that was taken is completed, whether or not it was
                            // written.
                            dataProvider.completeBatch(dataBatch);
                        }
                    });
                }
            } catch (Exception e) {
                LOGGER.error("Error occurs when fillSheet", e);
                exportResult.addMessage(
                        ResManager.loadKDString("数据填充出现异常。",
                                "ExcelHelper_6", "sit-sitbp-business")
                );
            } finally {
                // Clears this worker's GlobalParam values before the pool thread is reused. The
                // countdown comes last, so the sheet counts as done on every path.
                GlobalParam.remove();
                latch.countDown();
            }
        });
    }

    /**
     *
     * 填充标题行
     *
     * @param sheet 指定sheet
     * @param sheetInfo 指定sheet的元数据
     * @return 内容列的posFlag与其body样式的映射，用于渲染填充后的内容单元格
     */
    private static Map<String, CellStyle> fillHead(Sheet sheet, SheetInfo sheetInfo) {
        HeadCellBar headCellBar = sheetInfo.getHeadCellBar();
        if (headCellBar == null) {
            // Null tells fillSheet that the head is empty.
            return null;
        }

        int row = sheetInfo.getHeadRow();
        int headSize = headCellBar.size();

        final Workbook workbook = sheet.getWorkbook();

        // Default head and body styles are created once per sheet and shared by every cell that
        // needs no special style.
        CellStyle defaultHeadCellStyle = CellStyleFactory.generateCellStyle(workbook, null, headCellBar.getHeadCellStyleName());
        // map里body对应的cellStyle
        CellStyle defaultBodyCellStyle = CellStyleFactory.generateCellStyle(sheet.getWorkbook(), null, headCellBar.getBodyCellStyleName());

        List<HeadCellInfo> headCellInfoList = headCellBar.getHeadCellInfoList();
        // Keyed by posFlag, the key fillContent uses to look up each content column's style.
        Map<String, CellStyle> result = new HashMap<>(headSize);
        for (HeadCellInfo cellInfo : headCellInfoList) {

            // The body styles are collected for every content column before the skip checks below,
            // so body styling works even when the template supplies the head or the head is not
            // written.
            if (cellInfo.isContent()) {
                if (cellInfo.needBodySpecialStyle()) {
                    CellStyle bodyCellStyle = CellStyleFactory.generateCellStyle(workbook, cellInfo.getBodyStyleParam(), cellInfo.getBodyStyleName(), headCellBar.getBodyCellStyleName());
                    result.put(cellInfo.getPosFlag(), bodyCellStyle);
                } else {
                    result.put(cellInfo.getPosFlag(), defaultBodyCellStyle);
                }
            }

            // newWorkbook sets this flag when a template was read; the template already holds the
            // head, so only body styles are gathered.
            Boolean useTemplate = (Boolean) GlobalParam.getOrDefault("useTemplate", Boolean.FALSE);
            if (useTemplate != null && useTemplate) {
                continue;
            }

            if (!headCellBar.isHeadShouldWritten()) {
                continue;
            }

            // Head rows start at the sheet's headRow plus the cell's own rowNum offset.
            int realRow = row + cellInfo.getRowNum();
            CellStyle headCellStyle = defaultHeadCellStyle;
            if (cellInfo.needHeadSpecialStyle()) {
                headCellStyle = CellStyleFactory.generateCellStyle(workbook, cellInfo.getHeadStyleParam(), cellInfo.getHeadStyleName(), headCellBar.getHeadCellStyleName());
            }
            // newCell swaps row and column for a vertical bar, and merges the cell's spans only
            // because headCellStyle is never null here.
            Cell cell = newCell(sheet, realRow, cellInfo.getColNum(), cellInfo.getRowSpan(), cellInfo.getColSpan(), cellInfo, headCellBar.isHorizontal(), headCellStyle);
            String headValueWrapper = cellInfo.getHeadValueWrapper();
            if (StringUtils.isEmpty(headValueWrapper)) {
                cell.setCellValue(cellInfo.getI18nDesc());
            } else {
                // A head with a value wrapper is passed through ValueWrapper as a String before it
                // is written.
                cell.setCellValue(ValueWrapper.wrapWith(cellInfo.getI18nDesc(), String.class, headValueWrapper));
            }

            String comment = cellInfo.getComment();
            if (!StringUtils.isEmpty(comment)) {
                addCellComment(cell, comment);
            }

            // Runs after newCell, so the row already exists for setHeight.
            setWidthAndHeight(sheet, headCellBar, cellInfo, realRow);
        }

        return result;
    }

    /**
     * In a horizontal bar, width sets the column width and height sets the row height. In a
     * vertical bar rows and columns trade places, so width sets the height of the row at colNum
     * and height sets the width of the column at realRow. Values of zero or less leave the size
     * unchanged.
     */
    private static void setWidthAndHeight(Sheet sheet, HeadCellBar headCellBar, HeadCellInfo cellInfo, int realRow) {
        int width = cellInfo.getWidth();
        short height = cellInfo.getHeight();
        if (!headCellBar.isHorizontal()) {
            if (width > 0) {
                // Width is an int while Row.setHeight takes a short, so it is converted to Short
                // through BaseDataConverter.
                sheet.getRow(cellInfo.getColNum()).setHeight(
                        BaseDataConverter.convert(width, Short.class, (short) 0));
            }

            if (height > 0) {
                sheet.setColumnWidth(realRow, height);
            }
        } else {
            if (width > 0) {
                sheet.setColumnWidth(cellInfo.getColNum(), width);
            }

            if (height > 0) {
                sheet.getRow(realRow).setHeight(height);
            }
        }
    }

    /**
     * Writes one batch from baseRow onward, one row per record (one column in a vertical bar), and
     * bumps the exportResult counter once per record.
     */
    private static void fillContent(Sheet sheet, SheetInfo sheetInfo, List<?> dataList, int baseRow, Map<String, CellStyle> bodyCellStyleMap, ExportResult exportResult) {
        HeadCellBar headCellBar = sheetInfo.getHeadCellBar();
        if (headCellBar == null) {
            return;
        }

        List<HeadCellInfo> contentHeadList;
        if (CollectionUtils.isEmpty(contentHeadList = headCellBar.getContentHeadCellInfoList())) {
            return;
        }

        int currRow = baseRow;
        int contentRowHeight = headCellBar.getContentRowHeight();

        // 存放列合并时的开始行
        Map<Integer, Integer> startRowOfCol = new HashMap<>(4);
        // A fresh Object never equals any record value, so the last record of the batch always
        // closes its merge run.
        Object notEqualValue = new Object();
        int dataSize = dataList.size();
        for (int i = 0; i < dataSize; i++) {
            Object data = dataList.get(i);
            for (HeadCellInfo headCellInfo : contentHeadList) {
                int colNum = headCellInfo.getColNum();
                String valueProp = headCellInfo.getValueProp();
                Object currValue = BaseDataConverter.getValueByProp(data, valueProp);

                CellStyle bodyCellStyle = bodyCellStyleMap.get(headCellInfo.getPosFlag());
                // A run of equal values is written only at its last record, as one cell merged
                // down from the run's start. With baseRow 10 and values A, A, B: record 0 writes
                // nothing; record 1 sees B next, starts at 10 and spans 11-10+1 = 2 rows; record 2
                // starts at the stored 12 with span 1. Runs never cross batches, because
                // startRowOfCol is local to this call.
                if (headCellInfo.isMergeRowWithSameValue()) {
                    Object nextValue = i < dataSize - 1
                            ? BaseDataConverter.getValueByProp(dataList.get(i + 1), valueProp)
                            : notEqualValue;
                    // nullSafeEquals treats two nulls as equal, so consecutive empty values merge
                    // too.
                    if (!ObjectUtils.nullSafeEquals(currValue, nextValue)) {
                        // 开始行
                        Integer startRow = startRowOfCol.get(colNum);
                        int startRowNew = startRow == null ? baseRow : startRow;

                        Cell cell = newCell(sheet, startRowNew, colNum, (currRow - startRowNew + 1),
                                headCellInfo.getColSpan(), headCellInfo, headCellBar.isHorizontal(), bodyCellStyle);

                        setCellValue(cell, currValue, headCellInfo);
                        // The next run in this column starts on the row after this one.
                        startRowOfCol.put(colNum, currRow + 1);
                    }
                } else {
                    // Columns that don't merge get one cell per record, spanning only the
                    // configured colSpan.
                    Cell cell = newCell(sheet, currRow, colNum, 1,
                            headCellInfo.getColSpan(), headCellInfo, headCellBar.isHorizontal(), bodyCellStyle);

                    setCellValue(cell, currValue, headCellInfo);

                }
            }

            // 内容行高设置
            if (contentRowHeight > 0) {
                if (headCellBar.isHorizontal()) {
                    // The first row of a run of merged values has no cell yet, so it may lack a row.
                    Row contentRow = sheet.getRow(currRow);
                    if (contentRow == null) {
                        contentRow = sheet.createRow(currRow);
                    }
                    contentRow.setHeight((short) contentRowHeight);
                } else {
                    // In a vertical bar each record occupies a column, so the content height
                    // becomes that column's width.
                    sheet.setColumnWidth(currRow, contentRowHeight);
                }
            }

            currRow++;
            // Progress counts records, not cells.
            exportResult.incrementAndGet();
        }
    }

    /**
     * Finds or creates the row and the cell, so calling it again on an existing cell reuses that
     * cell.
     */
    private static Cell newCell(Sheet sheet, int rowNum, int colNum, int rowSpan, int colSpan, HeadCellInfo headCellInfo, boolean horizontal, CellStyle cellStyle) {
        // 纵向布局时行列互换
        if (!horizontal) {
            // Example: rowNum 5, colNum 2, colSpan 3 becomes row 2, column 5, spanning 3 rows.
            int temp = rowNum;
            rowNum = colNum;
            colNum = temp;

            temp = rowSpan;
            rowSpan = colSpan;
            colSpan = temp;
        }

        Row row = sheet.getRow(rowNum);
        if (row == null) {
            row = sheet.createRow(rowNum);
        }

        Cell cell = row.getCell(colNum);
        if (cell == null) {
            cell = row.createCell(colNum);
        }

        // Merging happens only when a style is given; a null style leaves the cell unstyled and
        // unmerged even when a span is greater than 1.
        if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
            if (rowSpan > 1 || colSpan > 1) {
                // Bounds are inclusive: rowNum 4 with rowSpan 3 covers rows 4 to 6.
                CellRangeAddress region = new CellRangeAddress(rowNum, rowNum + rowSpan - 1, colNum, colNum + colSpan - 1);
                sheet.addMergedRegion(region);

                // The border is drawn on every edge of the merged area, since the cell style
                // itself sits only on the top-left cell.
                setRangeStyle(region, cellStyle, sheet);
            }
        }

        return cell;
    }

    /**
     * 按dataType将value转换为对应类型后写入单元格
     * @param cell 处理的单元格
     * @param value cell的内容，可能需要被包装
     * @param cellInfo 包含数据类型及其他配置信息
     */
    private static void setCellValue(Cell cell, Object value, HeadCellInfo cellInfo) {
        String dataType = cellInfo.getDataType();
        if (StringUtils.isNotEmpty(cellInfo.getBodyValueWrapper())) {
            // Wrapping comes first, using the class BaseDataConverter maps dataType to, so the
            // switch below converts the wrapped value.
            value = ValueWrapper.wrapWith(value, BaseDataConverter.mainClassOf(dataType), cellInfo.getBodyValueWrapper());
        }

        // Without a dataType the value is written as text.
        if (StringUtils.isEmpty(dataType)) {
            cell.setCellValue(BaseDataConverter.toString(value));
        } else {
            switch (dataType) {
                case "DATE":
                case "DATE_TIME":
                    // The typed cases skip null and leave the cell without a value; only the text
                    // paths pass null on to toString.
                    if (value != null) {
                        cell.setCellValue(BaseDataConverter.convert(value, Date.class));
                    }
                    break;
                case "LOCAL_DATE":
                    if (value != null) {
                        cell.setCellValue(BaseDataConverter.convert(value, LocalDate.class));
                    }
                    break;
                case "LOCAL_DATE_TIME":
                    if (value != null) {
                        cell.setCellValue(BaseDataConverter.convert(value, LocalDateTime.class));
                    }
                    break;
                // Every integer and floating type is written as a Double, the only numeric value a
                // POI cell holds.
                case "LONG":
                case "INTEGER":
                case "SHORT":
                case "DOUBLE":
                    if (value != null) {
                        cell.setCellValue(BaseDataConverter.convert(value, Double.class));
                    }
                    break;
                case "BOOLEAN":
                    if (value != null) {
                        cell.setCellValue(BaseDataConverter.convert(value, Boolean.class));
                    }
                    break;
                // A BigDecimal is written as its toString text, not as a number; if the conversion
                // yields null, the cell stays empty.
                case "BIG_DECIMAL":
                    if (value != null) {
                        BigDecimal decimal = BaseDataConverter.convert(value, BigDecimal.class);
                        if (decimal != null) {
                            cell.setCellValue(decimal.toString());
                        }
                    }
                    break;
                // An unrecognized dataType falls back to text.
                default:
                    cell.setCellValue(BaseDataConverter.toString(value));
                    break;
            }
        }
    }

    /**
     * Copies the style's four border lines and their colors onto the edges of the merged region.
     */
    private static void setRangeStyle(CellRangeAddress region, CellStyle cellStyle, Sheet sheet) {
        RegionUtil.setBorderBottom(cellStyle.getBorderBottom(), region, sheet);
        RegionUtil.setBorderTop(cellStyle.getBorderTop(), region, sheet);
        RegionUtil.setBorderLeft(cellStyle.getBorderLeft(), region, sheet);
        RegionUtil.setBorderRight(cellStyle.getBorderRight(), region, sheet);

        RegionUtil.setBottomBorderColor(cellStyle.getBottomBorderColor(), region, sheet);
        RegionUtil.setTopBorderColor(cellStyle.getTopBorderColor(), region, sheet);
        RegionUtil.setLeftBorderColor(cellStyle.getLeftBorderColor(), region, sheet);
        RegionUtil.setRightBorderColor(cellStyle.getRightBorderColor(), region, sheet);
    }

    private static void addCellComment(Cell cell, String comment) {
        // An existing comment is reused, and only its text and author are replaced.
        Comment cellComment = cell.getCellComment();
        if (cellComment == null) {
            Drawing<?> drawing = cell.getSheet().createDrawingPatriarch();
            // The anchor covers exactly one cell box, from this cell's top-left corner to the next
            // column and row, with zero offsets.
            ClientAnchor clientAnchor = cell.getSheet().getWorkbook().getCreationHelper().createClientAnchor();
            clientAnchor.setDx1(0);
            clientAnchor.setDy1(0);
            clientAnchor.setDx2(0);
            clientAnchor.setDy2(0);
            clientAnchor.setCol1(cell.getColumnIndex());
            clientAnchor.setRow1(cell.getRowIndex());
            clientAnchor.setCol2(cell.getColumnIndex() + 1);
            clientAnchor.setRow2(cell.getRowIndex() + 1);
            cellComment = drawing.createCellComment(clientAnchor);
            // Hidden, so Excel shows it only when the cell is hovered.
            cellComment.setVisible(false);
            cell.setCellComment(cellComment);
        }
        RichTextString richTextString = cell.getSheet().getWorkbook().getCreationHelper().createRichTextString(comment);
        cellComment.setString(richTextString);
        cellComment.setAuthor("exporter");
    }

    /**
     *
     * @param inputStream 模板文件资源
     * @param workbookInfo workbook的配置元数据，主要是version等
     * @return 创建好的workbook实例
     */
    private static Workbook newWorkbook(InputStream inputStream, WorkbookInfo workbookInfo) {
        if (inputStream == null) {
            // Without a template, a blank streaming workbook is built with the configured row
            // access window; writeData then sets each of its sheets to keep all rows.
            return new SXSSFWorkbook(workbookInfo.getRowAccessWindowSize());
        } else {
            try {
                // Set before parsing, so it holds for any template that reads successfully, and
                // fillHead then writes no head text.
                GlobalParam.set("useTemplate", Boolean.TRUE);
                // WorkbookFactory chooses the format from the stream's content, not from a file
                // name.
                Workbook workbook = WorkbookFactory.create(inputStream);
                //重置版本信息
                if (workbook instanceof XSSFWorkbook) {
                    workbookInfo.ofVersion2007();
                    // An .xlsx template resets the version to 2007 and returns the XSSF workbook
                    // behind the streaming wrapper. Other formats are marked 2003 and returned as
                    // parsed. The wrapper is disposed, so the temp files it made for the template's
                    // sheets are deleted.
                    SXSSFWorkbook streaming = new SXSSFWorkbook((XSSFWorkbook) workbook, workbookInfo.getRowAccessWindowSize());
                    streaming.dispose();
                    return streaming.getXSSFWorkbook();
                } else {
                    // A workbook that is not XSSF is marked as the 2003 version and used directly.
                    workbookInfo.ofVersion2003();
                    return workbook;
                }
            } catch (IOException e) {
                LOGGER.error("Template file read fail when ExcelHelper.newWorkbook", e);
                // The blank workbook has no template head, so fillHead must write it.
                GlobalParam.set("useTemplate", Boolean.FALSE);
                return new SXSSFWorkbook(workbookInfo.getRowAccessWindowSize());
            }
        }
    }
}
