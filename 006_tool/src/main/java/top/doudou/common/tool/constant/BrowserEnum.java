/*
 * Lists known browser identifier strings, each with a Chinese label. Through @EnumValue and
 * getValue, MyBatis-Plus stores the code string in place of the constant name. Lookups match the
 * code field exactly, so entries such as "360SE" resolve even though they differ from their
 * constant names.
 */
package top.doudou.common.tool.constant;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;

import java.util.Arrays;

import top.doudou.common.tool.exception.ParameterException;

/**
 * 浏览器类型枚举
 */
public enum BrowserEnum implements IEnum<String> {
    micromessenger("micromessenger", "微信浏览器"),
    Chrome("Chrome", "谷歌浏览器"),
    Firefox("Firefox", "火狐浏览器"),
    IE("IE", "IE浏览器"),
    SE_360("360SE", "360浏览器"),
    Safari("Safari", "Safari浏览器"),
    Opera("Opera", "Opera浏览器"),
    The_World("The_World", "The World浏览器"),
    Avant_Browser("Avant Browser", "Avant Browser浏览器"),
    MQQBrowser("MQQBrowser", "QQ浏览器");

    @EnumValue
    private String code;
    private String codeInfo;

    BrowserEnum(String code, String codeInfo) {
        this.code = code;
        this.codeInfo = codeInfo;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changes the constant itself for the whole JVM, which affects later lookups and the value
     * that is stored.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    /**
     * Matches codes, so "360SE" or "Avant Browser" resolves. Null or unknown input becomes
     * ParameterException.
     */
    public static BrowserEnum getBrowserEnum(String code) {
        try {
            // The match is equality and case-sensitive; when nothing matches, Optional.get throws
            // NoSuchElementException, which is replaced by ParameterException.
            return Arrays.stream(values()).filter(item -> item.code.equals(code)).findFirst().get();
        } catch (Exception e) {
            throw new ParameterException("浏览器类型参数错误");
        }
    }

    /**
     * Turns any lookup failure into null, for callers that only need a label.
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
