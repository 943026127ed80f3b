/*
 * Produces random strings from the current time or from a UUID.
 */
package top.doudou.core.random;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机工具类
 */
public class RandomUtils {

    /**
     * 当前时间(精确到毫秒)加4位随机数
     */
    public static String randomTimeStr() {
        // 17 timestamp digits plus a four-digit number from 1000 to 9999, 21 characters in all;
        // the formatter is created per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ThreadLocalRandom.current().nextInt(1000, 10000);
    }

    /**
     * 指定长度(最长32位)的无横线uuid
     */
    public static String randomUUID(int length) {
        // A length above 32 or below 0 throws StringIndexOutOfBoundsException.
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
