/*
 * Gives access to the HTTP request that Spring has bound to the calling thread.
 */
package top.doudou.base.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * servlet工具类
 */
public class ServletUtils {

    /**
     * 当前线程的请求
     */
    public static HttpServletRequest getRequest() {
        // Throws IllegalStateException when no request is bound, for example on a background
        // thread.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
