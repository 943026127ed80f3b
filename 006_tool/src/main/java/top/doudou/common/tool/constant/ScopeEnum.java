/*
 * Names three scope values, NONE, ALL and PART, with Chinese labels, and persists them by code.
 * Codes equal constant names, so valueOf does the lookup.
 */
package top.doudou.common.tool.constant;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;

import top.doudou.common.tool.exception.CustomException;

/**
 * 注释:范围枚举
 */
public enum ScopeEnum implements IEnum<String> {
    NONE("NONE", "全都都没"),
    ALL("ALL", "全部"),
    PART("PART", "部分");

    @EnumValue
    private String code;
    private String codeInfo;

    ScopeEnum() {

    }

    ScopeEnum(String code, String codeInfo) {
        this.code = code;
        this.codeInfo = codeInfo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    /**
     * "PART" resolves, while lowercase, null or unknown names become CustomException.
     */
    public static ScopeEnum getRangeEnum(String code) {
        try {
            return ScopeEnum.valueOf(code);
        } catch (Exception e) {
            throw new CustomException("范围的类型参数错误");
        }
    }


    /**
     * Returns the label, or null when the code does not resolve.
     */
    public static String getCodeInfoByCode(String code) {
        try {
            return getRangeEnum(code).codeInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getValue() {
        return this.code;
    }
}
