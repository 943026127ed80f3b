/*
 * Builds query strings from maps or beans and appends them to URLs, reads a URL's host, and
 * matches paths against Ant-style patterns. Both createUrl overloads end in map2UrlParams, which
 * encodes values but not keys.
 */
package top.doudou.core.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.UriUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * url工具类
 */
public class UrlUtil {

    /**
     * AntPathMatcher is thread-safe, so one shared instance serves all calls.
     */
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    /**
     * 把参数拼接到url后面
     */
    public static String createUrl(String url, Map<String, ?> params) {
        String query = map2UrlParams(params);
        if (query.isEmpty()) {
            return url;
        }
        // Example: "/a?x=1" with {y: "a b"} gives "/a?x=1&y=a%20b"; a URL without "?" gets one
        // before the query.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * 把bean中不为null的字段作为参数拼接到url后面
     */
    public static <E> String createUrl(String url, E bean) {
        // A new ObjectMapper per call turns the bean into a map; nested objects become maps and
        // end up printed through String.valueOf.
        Map<String, Object> params = new ObjectMapper().convertValue(bean, LinkedHashMap.class);
        params.values().removeIf(v -> v == null);
        return createUrl(url, params);
    }

    /**
     * map转换为 key1=value1&key2=value2 ,值按UTF-8编码(RestTemplate 发送时不再编码)
     */
    public static String map2UrlParams(Map<String, ?> params) {
        StringJoiner joiner = new StringJoiner("&");
        if (params != null) {
            // A null value gives "key="; keys are appended as they are, without encoding.
            params.forEach((k, v) -> joiner.add(k + "=" + UriUtils.encode(v == null ? "" : String.valueOf(v), StandardCharsets.UTF_8)));
        }
        return joiner.toString();
    }

    /**
     * url中的主机,带端口
     */
    public static String getHost(String url) {
        return URI.create(url.trim()).getAuthority();
    }

    /**
     * 按ant风格的模式匹配uri
     */
    public static boolean urlMatcher(String pattern, String uri) {
        return MATCHER.match(pattern, uri);
    }
}
