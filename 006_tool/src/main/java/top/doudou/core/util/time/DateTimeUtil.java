/*
 * Returns today's date in the JVM default time zone as yyyy-MM-dd text, building a new formatter
 * on each call.
 */
package top.doudou.core.util.time;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 时间工具类
 */
public class DateTimeUtil {

    /**
     * 当天的日期,格式 yyyy-MM-dd
     */
    public static String getThisDateTime() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }
}
