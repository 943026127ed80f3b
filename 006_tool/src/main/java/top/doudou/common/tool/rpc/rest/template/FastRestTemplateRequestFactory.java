/*
 * Lets RestTemplate send a body with GET by building GET requests on an entity-enclosing request
 * type; every other method uses the parent's request objects.
 */
package top.doudou.common.tool.rpc.rest.template;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * RestTemplate 的请求工厂,GET 请求也可以携带请求体
 */
public class FastRestTemplateRequestFactory extends HttpComponentsClientHttpRequestFactory {

    @Override
    protected HttpUriRequest createHttpUriRequest(HttpMethod httpMethod, URI uri) {
        if (httpMethod == HttpMethod.GET) {
            // HttpGet cannot hold an entity, but this subclass can while still reporting GET as
            // its method, so the body written later is attached.
            HttpEntityEnclosingRequestBase get = new HttpEntityEnclosingRequestBase() {
                @Override
                public String getMethod() {
                    return HttpMethod.GET.name();
                }
            };
            get.setURI(uri);
            return get;
        }
        return super.createHttpUriRequest(httpMethod, uri);
    }
}
