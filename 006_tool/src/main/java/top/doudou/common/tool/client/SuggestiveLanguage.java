/*
 * Holds fixed validation and remote-call message fragments, plus static helpers that build full
 * messages by joining a caller-supplied subject to one fragment. Nothing is stored per instance,
 * and each helper is a single string concatenation.
 */
package top.doudou.common.tool.client;

import java.io.Serializable;

public class SuggestiveLanguage implements Serializable {
    /*===================================================验证提示==================================*/
    //主键不能为空
    public static final String PRIMARY_NOT_NULL = "主键id不能为空";
    // 名字已经被使用
    public static final String NAME_REPEAT = "名字已经被使用";
    // 不能重复
    public static final String NOT_REPEAT = "不能重复";
    // 不存在
    public static final String NON_EXISTENT = "不存在";
    // 不能为空
    public static final String NOT_EMPTY = "不能为空";
    // 参数错误
    public static final String PARAMETER_ERROR = "参数错误";

//    远程调用返回数据为null
    public static final String CLIENT_CALL_RETURN_NULL = "远程调用返回数据为null";

    /**
     * Puts the subject first, then the fragment; a null name yields the literal text "null" before
     * the fragment, by Java string concatenation.
     */
    public static String nameRepeat(String name) {
        return name + SuggestiveLanguage.NAME_REPEAT;
    }

    public static String notRepeat(String name) {
        return name + SuggestiveLanguage.NOT_REPEAT;
    }

    public static String nonExistent(String parameter) {
        return parameter + SuggestiveLanguage.NON_EXISTENT;
    }

    public static String notEmpty(String parameter) {
        return parameter + SuggestiveLanguage.NOT_EMPTY;
    }

    public static String parameterError(String parameter) {
        return parameter + SuggestiveLanguage.PARAMETER_ERROR;
    }

    /**
     * Unlike the other helpers, a fixed prefix comes first and the caller's text is appended after
     * it.
     */
    public static String clientCall(String parameter) {
        return "远程调用失败，失败得信息为:" + parameter;
    }
}
