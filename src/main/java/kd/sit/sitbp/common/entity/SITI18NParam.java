/*
 * Bundles the default text, resource key and project so a localized text can be resolved later.
 * loadKDString asks ResManager on each call, so the text follows the language that is current at
 * that call.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本参数: 默认文本, 资源key与所属工程
 *
 */
public class SITI18NParam implements Serializable {

    /**
     * 默认显示文本
     */
    private final String defaultText;

    /**
     * 国际化资源key
     */
    private final String resourceKey;

    /**
     * 资源所属工程
     */
    private final String project;

    public SITI18NParam(String defaultText, String resourceKey, String project) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.project = project;
    }

    /**
     * 获取当前语言的显示文本
     * @return 国际化后的文本
     */
    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceKey, project);
    }
}
