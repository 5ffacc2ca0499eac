package kd.sit.sitbp.business.helper.stream;

/**
 * 资源加载方式的名称
 *
 */
public interface StreamLoaderName {

    /**
     * @return 资源加载spi的扩展名称
     */
    String getSpiName();
}
