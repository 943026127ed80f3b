package top.doudou.common.tool.rpc;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

import top.doudou.common.tool.rpc.rest.template.FastRestTemplateRequestFactory;

import top.doudou.common.tool.exception.ConnectionException;
import top.doudou.core.util.UrlUtil;

/**
 * 远程调用工具 <br>
 * 自定义 RestTemplate
 *
 */
public class FastRestTemplate {

    /*************************    远程调用工具    *************************/

    private static RestTemplate restTemplate = getInstance();

    /**
     * 获取单例 RestTemplate
     *
     * @return
     */
    public static RestTemplate getInstance() {
        // The static field initializer calls this while the class loads, so the field is already
        // set before any instance method runs, and every later call returns that same
        // RestTemplate.
        if (restTemplate == null) {
            synchronized (FastRestTemplate.class) {
                if (restTemplate == null) {
                    restTemplate = new RestTemplate();
                    restTemplate.setRequestFactory(crateClientHttpRequestFactory());
                    // The UTF-8 string converter is put before the converters RestTemplate
                    // registers by default, so it is the one used.
                    restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
                    // UrlUtil encodes the query values, so only URI variables are encoded here.
                    DefaultUriBuilderFactory uriBuilderFactory = new DefaultUriBuilderFactory();
                    uriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
                    restTemplate.setUriTemplateHandler(uriBuilderFactory);
                }
            }
        }
        return restTemplate;
    }

    private static ClientHttpRequestFactory crateClientHttpRequestFactory() {
        FastRestTemplateRequestFactory httpComponentsClientHttpRequestFactory = new FastRestTemplateRequestFactory();
        // 10 * 1000 = 10000, used for both the connect and the read timeout.
        httpComponentsClientHttpRequestFactory.setConnectTimeout(10 * 1000);
        httpComponentsClientHttpRequestFactory.setReadTimeout(10 * 1000);
        return httpComponentsClientHttpRequestFactory;
    }

    /**
     * 最简单的 表单 Post 方法 <br>
     * for example :
     * <pre>
     * {@code
     *    public class SnCacheBean {
     *         private Integer snCount;
     *         private List<String> snList;
     *      }
     *
     *      SnCacheBean snCacheBean = fastRestTemplate.fromPost("{url}",new HashMap(),SnCacheBean.class);
     * }
     * </pre>
     *
     * @param url      请求地址
     * @param param    Post 表单参数
     * @param bodyJson 响应结果的类型
     * @param <T>
     * @return
     */
    public <T> T fromPost(String url, Map<String, Object> param, Class<T> bodyJson) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // A multipart content type makes Spring write the map as form parts, one part per entry.
        return fromPost(url, param, headers, bodyJson);
    }

    /**
     * @param url          请求 URL
     * @param param        请求参数
     * @param headers      请求头参数
     * @param responseBody <em>注意：</em>返回值内容如果是数组的话，应该这样写 <br>
     *                     for example :
     *                     <pre>
     *                     {@code
     *                     ResponseEntity<Res[]> exchangeResult = restTemplate.exchange("地址", HttpMethod.POST,requestEntity, Res[].class);
     *                     }
     *                     </pre>
     * @param <T>
     * @return
     */
    public <T> T fromPost(String url, Map<String, Object> param, HttpHeaders headers, Class<T> responseBody) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        // This runs before the try block, so a null param map throws NullPointerException directly
        // rather than ConnectionException. Each entry becomes a single-value list in the
        // multi-value map.
        param.forEach((key, value) -> map.add(key, value));
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(map, headers);
        try {
            // Any failure here, including an error status that RestTemplate's default error
            // handler turns into an exception, is printed and rethrown as ConnectionException with
            // only a fixed message; the original exception is not attached.
            ResponseEntity<T> response = restTemplate.postForEntity(url, request, responseBody);
            return response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * 文件上传
     * 必须是表单形式
     *
     * @param uri                请求地址
     * @param headers            Http Headers 一定要改成 表单提交
     * @param params             URI 参数
     * @param fileSystemResource 文件流
     * @param responseBody       响应实体Class
     * @param <T>
     * @return
     */
    public <T> T postUploadFile(String uri, HttpHeaders headers, Map<String, Object> params, FileSystemResource fileSystemResource, Class<T> responseBody) {
        HttpEntity<FileSystemResource> httpEntity = new HttpEntity<>(fileSystemResource, headers);
        try {
            // params fills {name} placeholders in the URI template, not form fields. The caller's
            // headers alone decide the content type of the file part.
            ResponseEntity<T> response = restTemplate.postForEntity(uri, httpEntity, responseBody, params);
            return response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * Post 请求方式
     *
     * @param url      url 地址
     * @param t        请求参数体
     * @param target   响应参数Class
     * @param <T>：请求参数
     * @param <E>：响应参数
     * @return
     */
    public <T, E> E postForEntity(String url, T t, Class<E> target) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is converted with fastjson's JSONObject.toJSON before Spring serializes it, so
        // fastjson's field mapping decides the JSON sent.
        return postForEntity(url, t, target, headers);
    }

    /**
     * Post 请求方式
     *
     * @param url     url 地址
     * @param t       请求参数体
     * @param target  响应参数Class
     * @param headers 请求头
     * @param <T>：请求参数
     * @param <E>：响应参数
     * @return
     */
    public <T, E> E postForEntity(String url, T t, Class<E> target, HttpHeaders headers) {
        // 请求体，请求头设置
        HttpEntity<?> formEntity = new HttpEntity<>(JSONObject.toJSON(t), headers);
        try {
            // 发送请求 得到响应
            ResponseEntity<E> forEntity = restTemplate.postForEntity(url, formEntity, target);
            return forEntity.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * get 请求方式
     *
     * @param url    url 地址
     * @param target 响应参数 Class
     * @param <T>：响应参数
     * @return
     */
    public <T> T get(String url, Class<T> target) {
        try {
            ResponseEntity<T> exchangeResult = restTemplate.getForEntity(url, target);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * get 请求方式
     *
     * @param url     url 地址
     * @param headers 请求头
     * @param target  响应参数 Class
     * @param <T>     <br>
     *                响应参数
     * @return
     */
    public <T> T get(String url, Map<String, String> headers, Class<T> target) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // A null header map fails here inside the try and surfaces as ConnectionException.
            httpHeaders.setAll(headers);
            HttpEntity<String> requestEntity = new HttpEntity<>(null, httpHeaders);
            ResponseEntity<T> exchangeResult = restTemplate.exchange(url, HttpMethod.GET, requestEntity, target);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * get 方式
     *
     * @param url    url 地址
     * @param param  请求参数
     * @param target 响应参数 Class
     * @param <T>
     * @return
     */
    public <T> T getForEntity(String url, Map<String, String> param, Class<T> target) {
        // The query string is built by UrlUtil from param; the result goes through the plain get,
        // so no extra headers are sent.
        return get(UrlUtil.createUrl(url, param), target);
    }

    /**
     * 带请求头的 get 请求
     *
     * @param url     请求地址
     * @param header  请求头
     * @param param   请求参数
     * @param target  响应结果 Class
     * @param <T>
     * @return
     */
    public <T> T getForEntity(String url, Map<String, String> header, Map<String, String> param, Class<T> target) {
        return get(UrlUtil.createUrl(url, param), header, target);
    }

    /**
     * Get 请求方式
     *
     * @param url    url 地址
     * @param e      请求参数 Bean 即： param 部分
     * @param target 响应参数 Class
     * @param <T>    响应参数 Class
     * @param <E>    请求参数 Class
     * @return
     */
    public <T, E> T getForEntity(String url, E e, Class<T> target) {
        // UrlUtil builds the query from the bean e rather than from a map.
        return get(UrlUtil.createUrl(url, e), target);
    }

    /**
     * 带请求头的 get 请求
     *
     * @param url    请求地址
     * @param header 请求头
     * @param e      请求参数
     * @param target 响应结果 Class
     * @param <T>
     * @return
     */
    public <T, E> T getForEntity(String url, Map<String, String> header, E e, Class<T> target) {
        return get(UrlUtil.createUrl(url, e), header, target);
    }

    /**
     * 传递类 Json 的 Get 请求方式
     *
     * @param url    url 地址
     * @param body   body体 类Json 参数
     * @param target 响应参数 Class
     * @param <T>    响应参数 Class
     * @param <E>    请求参数 Class
     * @return
     */
    public <T, E> T getForBody(String url, E body, Class<T> target) {
        try {
            HttpHeaders httpHeaders = defaultHttpHeaders();
            // The request is a GET that carries a body; Content-Type and Accept are both
            // application/json.
            httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            HttpEntity<E> requestEntity = new HttpEntity<>(body, httpHeaders);
            ResponseEntity<T> exchangeResult = restTemplate.exchange(url, HttpMethod.GET, requestEntity, target);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * 带请求头的 Get 请求方式
     *
     * @param url    url 地址
     * @param header 请求头参数
     * @param body   body 类Json 参数
     * @param target 响应参数 Class
     * @param <T>    响应参数 Class
     * @param <E>    请求参数 Class
     * @return
     */
    public <T, E> T getForBody(String url, Map<String, String> header, E body, Class<T> target) {
        try {
            // The header map is applied over the JSON Content-Type default, and a null map ends up
            // as ConnectionException.
            HttpEntity<E> httpEntity = getHttpEntity(header, body);
            ResponseEntity<T> exchangeResult = restTemplate.exchange(url, HttpMethod.GET, httpEntity, target);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * 删除请求
     *
     * @param url         url 地址
     * @param header      请求头参数
     * @param urlVariable URI 参数 @PathVariable
     * @param target      响应参数 Class
     * @param <T>         响应参数 Class
     * @return
     */
    public <T> T delete(String url, Map<String, String> header, Map<String, Object> urlVariable, Class<T> target) {
        try {
            HttpEntity<?> httpEntity = getHttpEntity(header);
            // urlVariable expands {name} placeholders in url; the entity carries only headers,
            // with no body.
            ResponseEntity<T> exchangeResult = restTemplate.exchange(url, HttpMethod.DELETE, httpEntity, target, urlVariable);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * put 请求方式
     */
    public <T, E> E put(String url, HttpHeaders headers, T t, Class<E> returnGenericClass) {
        try {
            HttpHeaders httpHeaders = defaultHttpHeaders();
            // The caller's headers are sent with Content-Type application/json.
            httpHeaders.putAll(headers);
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<T> httpEntity = new HttpEntity<>(t, httpHeaders);
            ResponseEntity<E> exchangeResult = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, returnGenericClass);
            return exchangeResult.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * 发送请求不传递参数
     *
     * @param url       请求地址
     * @param methods   请求方法
     * @param headerMap 请求头参数
     * @param target    响应参数 Class
     * @param <T>
     * @return
     */
    public <T> T header(String url, HttpMethod methods, Map<String, String> headerMap, Class<T> target) {
        // Unlike the other request methods, this call has no try block, so RestTemplate exceptions
        // and a null header map reach the caller unwrapped instead of as ConnectionException.
        return restTemplate.exchange(url, methods, getHttpEntity(headerMap), target).getBody();
    }

    /**
     * 获取 HttpEntity -> 包含请求头和body，将参数全部解析成类Json 传递参数
     *
     * @param headers 请求头参数
     * @param body    请求参数体
     * @param <E>
     * @return
     */
    private static <E> HttpEntity<E> getHttpEntity(Map<String, String> headers, E body) {
        HttpHeaders httpHeaders = defaultHttpHeaders();
        // The caller's headers are applied after the JSON default, so a Content-Type entry in the
        // map replaces it. setAll keeps one value per name.
        httpHeaders.setAll(headers);
        return new HttpEntity<>(body, httpHeaders);
    }

    /**
     * 获取 HttpEntity -> 仅包含请求头参数
     *
     * @param headers 请求头参数
     * @param <E>
     * @return
     */
    private static <E> HttpEntity<E> getHttpEntity(Map<String, String> headers) {
        HttpHeaders httpHeaders = defaultHttpHeaders();
        httpHeaders.setAll(headers);
        // The body is always null, so only headers are sent, yet Content-Type is still
        // application/json from the defaults.
        return new HttpEntity<>(null, httpHeaders);
    }

    /**
     * Every request built from these defaults starts with Content-Type application/json.
     */
    private static HttpHeaders defaultHttpHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        return httpHeaders;
    }

}
