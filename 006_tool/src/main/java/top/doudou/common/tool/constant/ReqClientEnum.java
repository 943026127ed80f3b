/*
 * Lists client operating-system identifier strings, such as "Windows NT 10.0", each with a Chinese
 * label, and persists the code string. Codes differ from constant names, so lookup scans the code
 * fields; unknown codes become ParameterException, or null in getCodeInfoByCode.
 */
package top.doudou.common.tool.constant;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;

import java.util.Arrays;

import top.doudou.common.tool.exception.ParameterException;

/**
 * 注释:操作系统枚举
 */
public enum ReqClientEnum implements IEnum<String> {
    Android("Android", "安卓端"),
    /**
     * Lookup is exact equality, so "Windows NT 10.0" and the "Windows NT" code of WINDOWS never
     * match each other.
     */
    WINDOWS10("Windows NT 10.0", "Windows10"),
    windows_phone("Windows Phone", "windows phone"),
    iPhone("iPhone", "苹果手机"),
    iPad("iPad", "平板"),
    iPod("iPod", "苹果iPod"),
    WINDOWS("Windows NT", "windows系统");
    @EnumValue
    private String code;

    private String codeInfo;

    ReqClientEnum(String code, String codeInfo) {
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
     * Matches codes, such as "Windows NT 10.0". Failures throw ParameterException.
     */
    public static ReqClientEnum getBrowserEnum(String code) {
        try {
            // An empty match makes Optional.get throw; that exception, like one from a null code,
            // is replaced by ParameterException.
            return Arrays.stream(values()).filter(item -> item.code.equals(code)).findFirst().get();
        } catch (Exception e) {
            throw new ParameterException("请求端类型参数错误");
        }
    }

    /**
     * Returns null whenever the lookup would throw.
     */
    public static String getCodeInfoByCode(String code) {
        try {
            return getBrowserEnum(code).codeInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getValue() {
        return this.code;
    }

}
