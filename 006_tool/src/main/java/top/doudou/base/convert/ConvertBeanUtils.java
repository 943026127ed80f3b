/*
 * Creates a new instance of the target class and copies matching bean properties into it.
 */
package top.doudou.base.convert;

import org.springframework.beans.BeanUtils;

/**
 * 对象属性复制,同名且类型相容的属性才会复制
 */
public class ConvertBeanUtils {

    /**
     * 复制到新建的target对象中,source为null时返回null
     */
    public static <T> T copyProperties(Object source, Class<T> target) {
        if (source == null) {
            return null;
        }
        // Uses the target's no-argument constructor; an interface, an abstract class or a class
        // without such a constructor fails with BeanInstantiationException.
        T result = BeanUtils.instantiateClass(target);
        BeanUtils.copyProperties(source, result);
        return result;
    }
}
