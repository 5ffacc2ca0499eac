/*
 * Describes a whole workbook to write: file name and extension, rows kept in memory while
 * building, the sheets, an optional template resource, and data lists keyed by name. ready
 * prepares each SheetInfo in order and stops at the first one that fails. setResource and
 * getResource pair a stream loader's SPI name with a URL, and InputStreamLoader opens the stream
 * from them. WorkbookInfoGenerator.generateWith fills dataListMap from the generator that built
 * this object.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sit.sitbp.business.helper.stream.InputStreamLoader;
import kd.sit.sitbp.business.helper.stream.StreamLoaderName;

public class WorkbookInfo implements Serializable {

    public static final String EXTENSION_NAME_2003 = ".xls";
    public static final String EXTENSION_NAME_2007 = ".xlsx";

    /**
     * <p>构建时需要在内存中保留的行数，默认值：120</p>
     */
    private int rowAccessWindowSize = 120;

    /**
     * 后缀名（默认是.xlsx）
     */
    private String extensionName = EXTENSION_NAME_2007;

    /**
     * fullName appends extensionName to this, so "report" becomes "report.xlsx" by default.
     */
    private String fileName;

    private List<SheetInfo> sheetInfoList;

    /** 完成准备才可后续操作 */
    private boolean ready;

    /**
     * 是否需要模板(默认false)
     */
    private boolean needTemplate;

    /**
     * Filled by WorkbookInfoGenerator.generateWith from the generator's generateData result, which
     * may be null.
     */
    private Map<String, List<?>> dataListMap;

    /**
     * 资源类型，关联对应的解析spi实现
     */
    private String resourceType;

    /**
     * 资源地址，根据资源类型定位
     */
    private String url;

    public String fullName() {
        return fileName + extensionName;
    }

    /**
     * Uses the given name in place of the stored one, with the stored extension.
     */
    public String fullName(String fileName) {
        return fileName + this.extensionName;
    }

    /**
     * sheetInfoList must be set. Sheets are prepared in list order, and the flag ends true only if
     * every sheet's ready succeeds; an empty list counts as ready.
     */
    public boolean ready() {
        this.ready = true;
        for (SheetInfo sheetInfo : sheetInfoList) {
            if (!sheetInfo.ready()) {
                this.ready = false;
                return false;
            }
        }
        this.ready = true;
        return true;
    }

    public void setResource(StreamLoaderName streamLoaderName, String url) {
        // Without a loader name, both fields are cleared and the url argument is ignored, so
        // hasResource then returns false.
        if (streamLoaderName == null) {
            this.setResourceType(null);
            this.setUrl(null);
        } else {
            this.setResourceType(streamLoaderName.getSpiName());
            this.setUrl(url);
        }
    }

    public InputStream getResource() {
        // Delegates to InputStreamLoader with the SPI name stored by setResource and the stored
        // URL.
        return InputStreamLoader.loadWith(this.getResourceType(), this.getUrl());
    }

    public boolean hasResource() {
        return StringUtils.isNotEmpty(this.getResourceType())
            && StringUtils.isNotEmpty(this.getUrl());
    }

    /**
     * The version helpers only switch the extension used by fullName, and both return this for
     * chaining.
     */
    public WorkbookInfo ofVersion2007() {
        this.setExtensionName(WorkbookInfo.EXTENSION_NAME_2007);
        return this;
    }

    public WorkbookInfo ofVersion2003() {
        this.setExtensionName(WorkbookInfo.EXTENSION_NAME_2003);
        return this;
    }

    public int getRowAccessWindowSize() {
        return rowAccessWindowSize;
    }

    public void setRowAccessWindowSize(int rowAccessWindowSize) {
        this.rowAccessWindowSize = rowAccessWindowSize;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<SheetInfo> getSheetInfoList() {
        return sheetInfoList;
    }

    public void setSheetInfoList(List<SheetInfo> sheetInfoList) {
        this.sheetInfoList = sheetInfoList;
    }


    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public Map<String, List<?>> getDataListMap() {
        return dataListMap;
    }

    public void setDataListMap(Map<String, List<?>> dataListMap) {
        this.dataListMap = dataListMap;
    }



    public boolean isNeedTemplate() {
        return needTemplate;
    }

    public void setNeedTemplate(boolean needTemplate) {
        this.needTemplate = needTemplate;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



}
