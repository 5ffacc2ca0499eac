/*
 * Tracks export progress as a processed-item count held in an AtomicInteger and a message list
 * held in a CopyOnWriteArrayList, so several threads can bump the count and add messages without
 * locking of their own. The constructor seeds the count, reset overwrites it, and incrementAndGet
 * returns the value after adding one.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>导出信息</p>
 *
 */
public class ExportResult {

    private AtomicInteger dealNum;
    private CopyOnWriteArrayList<String> messageList;

    public ExportResult(Integer dealNum) {
        this.dealNum = new AtomicInteger(dealNum);
        this.messageList = new CopyOnWriteArrayList<>();
    }

    public void reset(int num) {
        dealNum.set(num);
    }

    public int dealNum() {
        return dealNum.intValue();
    }

    public int incrementAndGet() {
        return dealNum.incrementAndGet();
    }

    public void addMessage(String message) {
        messageList.add(message);
    }

    public AtomicInteger getDealNum() {
        return dealNum;
    }

    /**
     * Replacing the counter object means code still holding the old AtomicInteger from getDealNum
     * keeps updating that one.
     */
    public void setDealNum(AtomicInteger dealNum) {
        this.dealNum = dealNum;
    }

    public CopyOnWriteArrayList<String> getMessageList() {
        return messageList;
    }

    public void setMessageList(CopyOnWriteArrayList<String> messageList) {
        this.messageList = messageList;
    }
}
