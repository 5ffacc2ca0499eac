package kd.sit.sitbp.business.helper.stream;

import java.io.InputStream;

import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 资源(模板)加载的扩展方式
 *
 */
public interface InputStreamLoader {

    ExtensionFactory<InputStreamLoader> LOADER_MAP = ExtensionFactory.getExtensionFacotry(InputStreamLoader.class);

    /**
     * 按地址加载资源
     *
     * @param url 资源地址
     * @return 资源输入流
     * @throws Exception 加载失败
     */
    InputStream load(String url) throws Exception;

    /**
     * 获取spi的实现并加载资源，出错时返回null
     *
     * @param resourceType 资源类型(扩展名称)
     * @param url 资源地址
     * @return 资源输入流
     */
    static InputStream loadWith(String resourceType, String url) {
        try {
            return LOADER_MAP.getExtension(resourceType).load(url);
        } catch (Exception e) {
            Log log = LogFactory.getLog(InputStreamLoader.class);
            log.error("Resource {} of {} can not be loaded", url, resourceType, e);
            return null;
        }
    }
}
