/*
 * Wraps an Apache HttpClient response by copying its status line, status code, response headers
 * and protocol version when it is built, and keeps the response itself for later header lookups.
 * The generic result and the request headers are not set by the constructor and are left for the
 * Lombok-generated setters.
 */
package top.doudou.common.tool.rpc.httpclient.common;

import java.io.Serializable;

import lombok.Data;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;

/**
 * HttpResult协议响应码
 */
@Data
public class HttpResult<T> implements Serializable {
    private static final long serialVersionUID = -6368281080581808792L;

    /** 响应自定义输出返回值 */
    private T result;

    /** 响应返回码 */
    private int statusCode;

    /** 状态行 */
    private StatusLine statusLine;

    /** 请求头信息 */
    private Header[] reqHeaders;

    /** 协议返回头 */
    private Header[] respHeaders;

    /** 协议版本 */
    private ProtocolVersion protocolVersion;

    /** 响应返回结果 */
    private HttpResponse resp;


    /**
     * The response must not be null, because every field is read from it straight away.
     */
    public HttpResult(HttpResponse response){
        this.statusLine = response.getStatusLine();
        this.respHeaders = response.getAllHeaders();
        this.protocolVersion = response.getProtocolVersion();
        this.statusCode = response.getStatusLine().getStatusCode();
        this.resp = response;
    }
    /**
     * Returns only the first header with this name, or null when the response has none by that
     * name.
     */
    public Header getHeaders(final String name) {
        Header[] headers = resp.getHeaders(name);
        if(headers != null && headers.length > 0) {
            return headers[0];
        }

        return null;
    }
}
