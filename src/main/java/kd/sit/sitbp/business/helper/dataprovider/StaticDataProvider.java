/*
 * Serves each pre-loaded list as a single batch starting at row 0. The first getNextData for a key
 * takes its list and marks the key in progress, and completeBatch then moves the key to done,
 * after which hasNextData is false.
 */
package kd.sit.sitbp.business.helper.dataprovider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据提供方
 *
 */
public class StaticDataProvider implements DataProvider {
    private final Map<String, List<?>> dataListMap;
    private final Map<String, Integer> doing = new ConcurrentHashMap<>();
    private final Map<String, Integer> done = new ConcurrentHashMap<>();

    public StaticDataProvider(Map<String, List<?>> dataListMap) {
        this.dataListMap = dataListMap;
    }

    @Override
    public boolean hasNextData(String dataKey) {
        return !done.containsKey(dataKey);
    }

    @Override
    public DataBatch getNextData(String dataKey) {
        // Later calls, or keys with no list, get a batch with a null list; a key that is also not
        // in progress is marked done at once.
        List<?> dataList = this.dataListMap.remove(dataKey);
        if(dataList != null) {
            this.doing.put(dataKey, 0);
        } else if(!this.doing.containsKey(dataKey)) {
            this.done.put(dataKey, 0);
        }
        return new DataBatch(dataList, 0, dataKey);
    }

    @Override
    public synchronized void completeBatch(DataBatch dataBatch){
        this.doing.remove(dataBatch.getDataKey());
        this.done.put(dataBatch.getDataKey(), dataBatch.getStartRow());
    }
}
