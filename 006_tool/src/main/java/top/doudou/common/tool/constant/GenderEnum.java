/*
 * Represents gender as a code, a Chinese label and a numeric flag, MAN as 1 and WOMAN as 0. The
 * code is the value that is persisted. Lookups go by constant name or by the numeric flag, and bad
 * input raises CustomException.
 */
package top.doudou.common.tool.constant;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;

import top.doudou.common.tool.exception.CustomException;

/**
 * 性别枚举
 */
public enum GenderEnum implements IEnum<String> {
    MAN("MAN", "男", 1),
    WOMAN("WOMAN", "女", 0);

    @EnumValue
    private String code;
    private String codeInfo;
    private int sex;

    GenderEnum() {

    }

    GenderEnum(String code, String codeInfo, int sex) {
        this.code = code;
        this.codeInfo = codeInfo;
        this.sex = sex;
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

    public int getSex() {
        return sex;
    }

    /**
     * valueOf matches constant names, which are the same as the codes here; "MAN" resolves, but
     * "man" or null throws, and either failure becomes CustomException.
     */
    public static GenderEnum getRangeEnum(String code) {
        try {
            return GenderEnum.valueOf(code);
        } catch (Exception e) {
            throw new CustomException("性别参数错误");
        }
    }

    /**
     * Scans the constants in order: 1 gives MAN, 0 gives WOMAN, and any other number such as 2
     * throws.
     */
    public static GenderEnum getBySex(int sex) {
        GenderEnum[] values = GenderEnum.values();
        for (GenderEnum item : values) {
            if (sex == item.getSex()) {
                return item;
            }
        }
        throw new CustomException("性别参数错误");
    }

    /**
     * Returns null for an unknown or null code, not an exception.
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
