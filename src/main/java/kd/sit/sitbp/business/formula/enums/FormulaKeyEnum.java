/*
 * Lists the keywords recognized in formulas, each pairing a fixed English token with a localizable
 * label built from a Chinese default text, a resource key and a project name.
 */
package kd.sit.sitbp.business.formula.enums;

import kd.sit.sitbp.common.entity.SITI18NParam;

/**
 * ClassName: FormulaKeyEnum <br/>
 * Function: 公式中的关键字. <br/>
 *
 */
public enum FormulaKeyEnum {

    /**
     * 如果
     */
    IF("IF", new SITI18NParam("如果", "FormulaUtils_0", "sit-sitbp-business")),

    /**
     * 再滤
     */
    ELSEIF("ELSEIF", new SITI18NParam("再滤", "FormulaUtils_1", "sit-sitbp-business")),

    /**
     * 其余
     */
    ELSE("ELSE", new SITI18NParam("其余", "FormulaUtils_2", "sit-sitbp-business")),

    /**
     * 那么
     */
    THEN("THEN", new SITI18NParam("那么", "FormulaUtils_3", "sit-sitbp-business")),

    /**
     * 并且
     */
    AND("AND", new SITI18NParam("并且", "FormulaUtils_4", "sit-sitbp-business")),

    /**
     * 或者
     */
    OR("OR", new SITI18NParam("或者", "FormulaUtils_5", "sit-sitbp-business")),

    /**
     * 包含
     */
    LIKE("CONTAIN", new SITI18NParam("包含", "FormulaUtils_6", "sit-sitbp-business")),

    /**
     * 结果
     */
    RESULT("RESULT", new SITI18NParam("结果", "FormulaUtils_7", "sit-sitbp-business"));

    /**
     * Token text of the keyword; for LIKE it is CONTAIN rather than the constant's own name.
     */
    private String name;
    /**
     * Localizable label for the keyword; its resource keys run from FormulaUtils_0 to
     * FormulaUtils_7 in declaration order.
     */
    private SITI18NParam param;

    public String getName() {
        return name;
    }

    public SITI18NParam getParam(){ return param; }

    FormulaKeyEnum(String name, SITI18NParam param) {
        this.name = name;
        this.param = param;
    }
}
