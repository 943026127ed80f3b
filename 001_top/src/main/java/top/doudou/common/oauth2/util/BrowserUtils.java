/*
 * Decides whether an HTTP request comes from a browser by checking its User-Agent header against
 * each BrowserEnum code.
 */
package top.doudou.common.oauth2.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;

import top.doudou.common.tool.constant.BrowserEnum;

/**
 * 浏览器工具类
 */
public class BrowserUtils {

    /**
     * 根据 User-Agent 判断请求是否来自浏览器
     */
    public static boolean isBrowser(HttpServletRequest request) {
        String userAgent = request.getHeader(HttpHeaders.USER_AGENT);
        if (userAgent == null) {
            return false;
        }
        for (BrowserEnum browser : BrowserEnum.values()) {
            // This is a substring match, so any code found anywhere in the header is enough to
            // return true.
            if (userAgent.contains(browser.getCode())) {
                return true;
            }
        }
        return false;
    }
}
