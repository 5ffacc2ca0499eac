/*
 * Loads named data sets page by page on a shared thread pool and queues each page as a batch for
 * consumers to poll. addData registers a key, computes its page count and submits one queryData
 * task per page, with subclasses supplying the query. Consumers loop on hasNextData, take batches
 * with getNextData and report each one through completeBatch, which lowers the key's pending count
 * until hasNextData turns false. Pages can finish in any order, so each batch carries its own
 * startRow.
 */
package kd.sit.sitbp.business.helper.dataprovider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.exception.KDBizException;
import kd.bos.threads.ThreadPools;

/**
 * 按页分批加载数据的提供方
 *
 */
public abstract class PageBatchDataProvider implements DataProvider {
    public static final ExecutorService DATA_PROVIDER_POOL = ThreadPools.newExecutorService("DATA_PROVIDER_POOL", 120);

    /**
     * Per key, the number of pages not yet reported complete; this map and the queue map are
     * filled together in addData.
     */
    private final Map<String, Item> itemMap = new ConcurrentHashMap<>(4);
    private final Map<String, ArrayBlockingQueue<DataBatch>> dataQueueMap = new ConcurrentHashMap<>(4);


    @Override
    public boolean hasNextData(String dataKey) {
        Item item = itemMap.get(dataKey);
        if(item == null) {
            return false;
        }
        return item.hasNext();
    }

    @Override
    public DataBatch getNextData(String dataKey) {
        ArrayBlockingQueue<DataBatch> dataQueue = dataQueueMap.get(dataKey);
        if(dataQueue == null) {
            return null;
        }
        // Non-blocking: returns null when no page has finished loading yet, even while hasNextData
        // is still true, so callers must handle null.
        return dataQueue.poll();
    }

    @Override
    public void completeBatch(DataBatch dataBatch){
        // Batches whose key was never added are ignored.
        Item item = itemMap.get(dataBatch.getDataKey());
        if(item == null) {
            return;
        }
        item.completeIncr();
    }

    public PageBatchDataProvider addData(int totalSize, int pageSize){
        return addData(DEF_DATA_KEY, totalSize, pageSize);
    }

    /**
     * 添加数据, 按页分批加载数据, 开始执行分批加载
     * @param dataKey 添加数据的key
     * @param totalSize 总记录数
     * @param pageSize 页大小（每批次记录数）
     * @return 本Provider
     */
    public PageBatchDataProvider addData(String dataKey, int totalSize, int pageSize){
        // Each key may be added only once, so a queue that load tasks still write to is never
        // replaced.
        if(itemMap.containsKey(dataKey)) {
            throw new KDBizException("Data repeat added");
        }
        Item item = new Item(totalSize, pageSize);
        int size = item.leftPage();
        // Capacity equals the page count so every task can put without waiting for a consumer; the
        // minimum of 1 covers totalSize 0, since ArrayBlockingQueue rejects a capacity of zero.
        ArrayBlockingQueue<DataBatch> dataQueue = new ArrayBlockingQueue<>(Math.max(size, 1));
        itemMap.put(dataKey, item);
        dataQueueMap.put(dataKey, dataQueue);


        for(int i=0; i<size; i++) {
            // 异步提前加载
            int startRow = i * pageSize;
            int pageNum = i + 1;
            DATA_PROVIDER_POOL.execute(() -> {
                // 按照 dataKey / pageSize / pageNum 查询
                List<?> data = queryData(dataKey, pageSize, pageNum);
                // A null result becomes an empty batch, so the page still arrives and can be
                // completed.
                if(data == null) {
                    data = Collections.emptyList();
                }
                DataBatch dataBatch = new DataBatch(data, startRow, dataKey);
                try {
                    dataQueue.put(dataBatch);
                } catch (InterruptedException e) {
                    // The batch is retried instead of dropped; a lost page would leave its pending
                    // count above zero and hasNextData true.
                    rePutData(dataQueue, dataBatch);
                }
            });
        }

        return this;
    }

    /**
     * 加载分批的数据
     * @param dataKey 数据key
     * @param pageSize 页大小
     * @param pageNum 页号
     * @return 分批数据List
     */
    public abstract List<?> queryData(String dataKey, int pageSize, int pageNum);

    /**
     * 放入队列被中断时, 等待后重新放入
     */
    private void rePutData(ArrayBlockingQueue<DataBatch> dataQueue, DataBatch dataBatch){
        try{
            // Sleeps 500 ms before each attempt and recurses on every further interruption until
            // the batch is queued.
            TimeUnit.MILLISECONDS.sleep(500);
            dataQueue.put(dataBatch);
        } catch (InterruptedException e1) {
            rePutData(dataQueue, dataBatch);
        }
    }


    /**
     * 完成情况记录项
     */
    static class Item{
        private final AtomicInteger unCompleteCount;

        public Item(int totalSize, int pageSize) {
            // Ceiling division: totalSize 101 and pageSize 50 give 2 with remainder 1, so 3 pages;
            // a pageSize of 0 throws ArithmeticException.
            int pageCount = totalSize / pageSize;
            if(totalSize % pageSize > 0) {
                pageCount++;
            }
            this.unCompleteCount = new AtomicInteger(pageCount);
        }

        /**
         * 剩余页
         * @return 剩余页数
         */
        public int leftPage(){
            return this.unCompleteCount.intValue();
        }

        /**
         * 完成批次数递增
         */
        public void completeIncr(){
            // Lowers the pending page count by one for each completed batch.
            this.unCompleteCount.decrementAndGet();
        }

        /**
         * 是否有下一个批次
         * @return true: 有  false: 无
         */
        public boolean hasNext(){
            // Counts completed pages, not fetched ones, so it stays true while loaded batches are
            // still being processed.
            return this.unCompleteCount.intValue() > 0;
        }
    }
}
