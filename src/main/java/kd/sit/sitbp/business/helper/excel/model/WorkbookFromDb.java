/*
 * Builds a WorkbookInfo from a template record. It reads the template number from the param map,
 * loads the single itc_excel_temp record whose number matches, and returns a WorkbookInfo carrying
 * only that record's file name. A null map, an empty number or no matching record each give null.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 从数据中获取表格模板的描述简单实现类
 *
 */
public class WorkbookFromDb implements WorkbookInfoGenerator {

    /**
     * 模板号
     */
    public static final String TEMP_NUMBER = "tempNumber";

    @Override
    public WorkbookInfo generate(Map<String, Object> param) {
        if (param == null) {
            return null;
        }
        // A non-String value under tempNumber throws ClassCastException here.
        String number = (String) param.get(TEMP_NUMBER);
        if (StringUtils.isEmpty(number)) {
            return null;
        }

        QFilter qFilter = new QFilter("number", "=", number);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("itc_excel_temp",
            "id,number,sheetinfo,cellinfo,filename", new QFilter[]{qFilter});
        if (dynamicObject == null) {
            return null;
        }
        WorkbookInfo workbookInfo = new WorkbookInfo();
        workbookInfo.setFileName(dynamicObject.getString("filename"));
        return workbookInfo;
    }
}
