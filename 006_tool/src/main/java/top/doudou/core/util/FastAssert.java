/*
 * Parameter checks that throw ParameterException with the given message.
 */
package top.doudou.core.util;

import org.springframework.util.ObjectUtils;

import top.doudou.common.tool.exception.ParameterException;

/**
 * 参数断言,不满足时抛出ParameterException
 */
public class FastAssert {

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new ParameterException(message);
        }
    }

    /**
     * null、空字符串、空集合、空Map与空数组都视为空
     */
    public static void notEmpty(Object object, String message) {
        // A string of spaces does not count as empty here, but an empty Optional does.
        if (ObjectUtils.isEmpty(object)) {
            throw new ParameterException(message);
        }
    }
}
