package top.doudou.common.tool.file.excel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @describe excel表头注解，用在Model实体类的字段上
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ExcelMapping {

    /**
     * 对应excel表头
     */
    String value();

    /**
     * 对应excel表头宽度
     */
    int columnWidth() default  5000;

    /**
     * 位置
     */
    int position() default 0;
}
