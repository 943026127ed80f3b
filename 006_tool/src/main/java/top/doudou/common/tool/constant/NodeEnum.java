/*
 * Names the states a node can be in, with Chinese labels, and persists them by code. Each code
 * matches its constant name, so lookup uses valueOf.
 */
package top.doudou.common.tool.constant;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;

import top.doudou.common.tool.exception.CustomException;

/**
 * 注释:节点枚举
 */
public enum NodeEnum implements IEnum<String> {
    READY("READY", "准备"),
    COMPLETE("COMPLETE", "完成"),
    FUTURE("FUTURE", "将来"),
    DOING("DOING", "处理中"),
    WAITING("WAITING", "等待中");

    @EnumValue
    private String code;
    private String codeInfo;

    NodeEnum() {

    }

    NodeEnum(String code, String codeInfo) {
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
     * Case-sensitive: "DOING" gives DOING, while "doing", null or an unknown name all become
     * CustomException.
     */
    public static NodeEnum getRangeEnum(String code) {
        try {
            return NodeEnum.valueOf(code);
        } catch (Exception e) {
            throw new CustomException("节点的状态参数错误");
        }
    }


    /**
     * Gives the label, or null when the code cannot be resolved.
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
