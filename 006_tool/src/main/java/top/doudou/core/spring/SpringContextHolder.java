/*
 * Static access to a Spring ApplicationContext, which must be stored with setContext before any
 * lookup.
 */
package top.doudou.core.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * SpringBoot上下文持有容器
 */
public class SpringContextHolder {

    private static ApplicationContext context;

    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * 没有上下文或者没有该类型的bean时返回null
     */
    public static <T> T getBean(Class<T> clazz) {
        if (context == null) {
            return null;
        }
        try {
            // Also returns null when several beans match, since that failure is a BeansException
            // too.
            return context.getBean(clazz);
        } catch (BeansException e) {
            return null;
        }
    }

    public static String getProperty(String key) {
        // Unlike getBean, this has no null check: calling it before setContext throws
        // NullPointerException.
        return context.getEnvironment().getProperty(key);
    }

    public static <T> T getProperty(String key, Class<T> targetType) {
        return context.getEnvironment().getProperty(key, targetType);
    }
}
