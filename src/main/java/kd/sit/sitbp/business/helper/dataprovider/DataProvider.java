package kd.sit.sitbp.business.helper.dataprovider;

/**
 * 可支持装填数据的提供者
 *
 */
public interface DataProvider {

    /**
     * Key used by addData when no key is given.
     */
    String DEF_DATA_KEY = "defaultData";

    /**
     * key是否有数据的断定
     * @param dataKey 数据key
     * @return true : 有数据  false: 无数据
     */
    boolean hasNextData(String dataKey);

    /**
     * 获取数据
     * @param dataKey 数据key
     * @return 分批数据
     */
    DataBatch getNextData(String dataKey);

    /**
     * 装填完成, 记录过程
     * @param dataBatch 分批数据
     */
    void completeBatch(DataBatch dataBatch);
}
