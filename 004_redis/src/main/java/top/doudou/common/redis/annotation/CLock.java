/*
 * Marks a method with a lock key and lock mode, both kept at runtime so reflection can read them.
 */
package top.doudou.common.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.doudou.common.redis.mode.LockMode;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CLock {
    /**
     * Has no default, so every use must give a key.
     */
    String key();

    LockMode lockMode() default LockMode.AUTO;
}
