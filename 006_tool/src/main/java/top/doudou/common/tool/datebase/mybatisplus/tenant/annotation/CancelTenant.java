/*
 * Marks a mapper method or interface whose statements skip the SQL parsers. SqlParserFilter reads
 * value() at runtime, and a method annotation takes precedence over the interface one.
 */
package top.doudou.common.tool.datebase.mybatisplus.tenant.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 移除租户.
 * --false时,添加租户相关信息
 * --true时,移除租户相关信息
 * </pre>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CancelTenant {
  boolean value() default true;
}
