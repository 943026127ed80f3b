/*
 * Reads a whole input stream into a UTF-8 string.
 */
package top.doudou.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * 字符串工具类
 */
public class StrUtils {

    /**
     * 按UTF-8读取流的全部内容
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        // The stream is left open; closing it is up to the caller.
        return StreamUtils.copyToString(is, StandardCharsets.UTF_8);
    }
}
