package kd.sit.sitbp.business.helper.excel.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extension.ExtensionFactory;

/**
 *  workbook的生成器扩展方式
 *
 */

public interface WorkbookInfoGenerator {

    ExtensionFactory<WorkbookInfoGenerator> GENERATOR_MAP =
        ExtensionFactory.getExtensionFacotry(WorkbookInfoGenerator.class);

    /**
     * 根据参数生成 workbook 描述
     *
     * @param param 生成参数
     * @return workbook 描述
     */
    WorkbookInfo generate(Map<String, Object> param);

    /**
     * 生成数据集合
     * @param param 生成参数
     * @return 数据集合
     */
    default Map<String, List<?>> generateData(Map<String, Object> param) {
        // No data by default. generateWith stores whatever is returned, including null.
        return null;
    }

    /**
     * 获取spi的实现并生成 workbook 描述，出错时返回null
     *
     * @param name 扩展名称
     * @param param 生成参数
     * @return workbook 描述
     */
    static WorkbookInfo generateWith(String name, Map<String, Object> param) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // Any exception from the lookup, generate or generateData gives null, so a failure looks
        // the same as no workbook.
        try {
            WorkbookInfoGenerator extension = GENERATOR_MAP.getExtension(name);
            WorkbookInfo workbookInfo = extension.generate(param);
            if (workbookInfo != null) {
                // Data is requested only when a workbook was generated.
                Map<String, List<?>> dataListMap = extension.generateData(param);
                workbookInfo.setDataListMap(dataListMap);
            }
            return workbookInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
