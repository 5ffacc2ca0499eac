/*
 * Closes Closeables while skipping nulls and ignoring IOException, and saves a stream to the
 * platform temp-file cache, returning its URL.
 */
package kd.sit.sitbp.business.helper.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import kd.bos.cache.CacheFactory;

/**
 * 流处理辅助类
 *
 */
public final class StreamHelper {

    private StreamHelper() {
    }

    /**
     * 关闭流，忽略null及关闭时的异常
     */
    public static void closeSafely(Closeable... closeables) {
        // Each one is closed in its own try, so one failing close does not stop the rest.
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 将流保存到临时文件缓存
     *
     * @param fileName 文件名
     * @param inputStream 文件内容，保存后关闭
     * @return 文件的url
     */
    public static String writeFile(String fileName, InputStream inputStream) {
        try {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inputStream, 10000);
        } finally {
            // This runs even when saving throws, so the caller must not reuse the stream
            // afterwards.
            closeSafely(inputStream);
        }
    }
}
