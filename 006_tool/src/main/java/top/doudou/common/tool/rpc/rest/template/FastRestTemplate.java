package top.doudou.common.tool.rpc.rest.template;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

import top.doudou.common.tool.exception.ConnectionException;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.core.util.UrlUtil;

/**
 * RestTemplate 工具类 , 全局唯一
 */
@SuppressWarnings("ALL")
public class FastRestTemplate {

    private final static Logger log = LoggerFactory.getLogger(FastRestTemplate.class);



    /**
     * Initialised by calling getInstance() during class loading, so the shared template exists
     * before any static method runs; later calls see it non-null and return it without locking.
     */
    private static RestTemplate restTemplate = getInstance();

    public static RestTemplate getInstance(){
        if(restTemplate == null){
            synchronized (FastRestTemplate.class){
                if(restTemplate == null){
                    MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
                    ObjectMapper objectMapper = new ObjectMapper();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    objectMapper.setDateFormat(sdf);
                    converter.setObjectMapper(objectMapper);
                    // JSON bodies that arrive labelled text/plain, text/html or octet-stream are
                    // still parsed by Jackson into the target type instead of failing for lack of
                    // a matching converter.
                    converter.setSupportedMediaTypes(Arrays.asList(
                            MediaType.APPLICATION_JSON,
                            MediaType.APPLICATION_OCTET_STREAM,
                            MediaType.TEXT_PLAIN,
                            MediaType.TEXT_HTML
                    ));
                    // The converter is put before the default Jackson converter, so it reads and writes
                    // JSON with Date fields in the pattern above; the defaults handle what it does not.
                    // Strings are read and written as UTF-8, as in rpc/FastRestTemplate.
                    restTemplate = new RestTemplateBuilder().defaultMessageConverters().build();
                    List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
                    converters.add(converters.indexOf(converters.stream()
                            .filter(MappingJackson2HttpMessageConverter.class::isInstance).findFirst().get()), converter);
                    converters.add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                    // UrlUtil encodes the query values, so only URI variables are encoded here.
                    DefaultUriBuilderFactory uriBuilderFactory = new DefaultUriBuilderFactory();
                    uriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
                    restTemplate.setUriTemplateHandler(uriBuilderFactory);
                    // The request factory is set after build(), so both the 10 second connect and
                    // read timeouts apply to every call made through the shared template.
                    restTemplate.setRequestFactory(crateClientHttpRequestFactory());
                }
            }
        }
        return restTemplate;
    }

    /**
     * RestTemplate HTTP 底层配置
     */
    private static ClientHttpRequestFactory crateClientHttpRequestFactory(){
        FastRestTemplateRequestFactory requestFactory = new FastRestTemplateRequestFactory();
        // 连接超时时间 单位毫秒 10秒
        requestFactory.setConnectTimeout(10000);
        // 读超时时间 单位毫秒 10秒
        requestFactory.setReadTimeout(10000);

        return requestFactory;
    }


    /**
     * HTTP POST 请求
     * @param url 请求URL
     * @param parameters Map 请求参数
     * @param responseType 返回值类型
     * @return JSONObject
     */
    public static <T> T fromPost(String url, Map<String, Object> parameters, Class<T> responseType){
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return fromPost(url,parameters,headers,responseType);
    }

    /**
     * HTTP POST 请求
     * @param url 请求URL
     * @param parameters Map 请求参数
     * @param headers 请求头
     * @param responseType 返回值类型
     * @return JSONObject
     */
    public static <T> T fromPost(String url, Map<String, Object> parameters,HttpHeaders headers, Class<T> responseType) {
        MultiValueMap<String, Object> map= new LinkedMultiValueMap<String, Object>();
        // A null parameters map throws NullPointerException here, outside the try block, so it is
        // not wrapped in ConnectionException. Each key gets exactly one value.
        parameters.forEach((key,value) ->{
            map.add(key,value);
        });

        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity(map, headers);
        // This call uses a fresh RestTemplate with default converters and defaults, not the shared
        // instance, so the custom date format and the 10 second timeouts do not apply here.
        RestTemplate restTemplate = new RestTemplate();
        try {
            ResponseEntity<T> response = restTemplate.postForEntity( url, request , responseType);
            return response.getBody();
        }catch (Exception e){
            // Any failure, including a 4xx/5xx status thrown by RestTemplate's default error
            // handler, becomes the same ConnectionException. Only this log line keeps the original
            // cause.
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP POST支持上传文件
     *
     * @param url
     * @param parameters
     * @param headers
     * @param responseType
     * @return
     */
    public static <T> T fromUploadFile(String url, MultiValueMap<String, Object> parameters, HttpHeaders headers, Class<T> responseType) {
        MediaType type = MediaType.parseMediaType("multipart/form-data");
        // The caller's headers object is changed in place, and a null headers argument fails
        // before the request is sent.
        headers.setContentType(type);
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity(parameters, headers);
        // Like fromPost, this builds a new default RestTemplate rather than using the shared one.
        RestTemplate restTemplate = new RestTemplate();
        try {
            ResponseEntity<T> response = restTemplate.postForEntity(url, request, responseType);
            return response.getBody();
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * POST请求上传文件
     *
     * @param headers
     * @param url               请求路径
     * @param params            请求参数
     * @param fileSystemResource
     * @return responseType
     */
    public static <T> T postUploadFile(String url, HttpHeaders headers, Map<String, Object> params, FileSystemResource fileSystemResource, Class<T> responseType) {
        // The request body is the file resource itself. params is used only to fill {name}
        // placeholders in the URL.
        HttpEntity<FileSystemResource> httpEntity = new HttpEntity(fileSystemResource, headers);
        try {
            // This four-argument form treats params as URI template variables, not form fields.
            ResponseEntity<T> response = restTemplate.postForEntity(url, httpEntity, responseType, params);
            return response.getBody();
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }

    }




    /**
     * HTTP POST请求
     * @param url 请求URL
     * @param t 可以是任意类型
     *        HttpHeaders 请求头 Content-Type 为 json
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T, E> E postForEntity(String url, T t, Class<E> target) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return  postForEntity(url,t,target,headers);
    }

    /**
     * HTTP POST请求
     * @param url 请求URL
     * @param t 可以是任意类型
     * @param headers 请求头 , Content-Type 固定设为 json
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T, E> E postForEntity(String url, T t, Class<E> target, HttpHeaders headers) {
        HttpEntity httpEntity = null;
        // This overwrites any Content-Type the caller set on their headers object, so the request
        // always goes out as JSON.
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (t instanceof JSONObject){
            httpEntity = new HttpEntity<JSONObject>( (JSONObject)t, headers);
        }else {
            // 其他类型 都先转换为 JSON 结构再发送
            httpEntity = new HttpEntity<Object>( JSONObject.toJSON(t), headers);
        }

        try {
            ResponseEntity<E> forEntity = restTemplate.postForEntity(url, httpEntity, target);
            return forEntity.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP POST请求  body 格式 为 Map
     * @param url 请求URL
     * @param parameters 请求参数
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T, E> E postForEntity(String url,Map<String, Object> parameters, Class<E> target) {
        // When the argument's static type is a Map, Java chooses this overload over the generic
        // postForEntity(url, t, target), and the map is sent as JSON without any fastjson
        // conversion.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<Map<String, Object>>(parameters, headers);
        try {
            ResponseEntity<E> forEntity = restTemplate.postForEntity(url, httpEntity, target);
            return forEntity.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     *
     * @param url
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T get(String url, Class<T> target) {
        try {
            return restTemplate.getForEntity(url, target).getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     *
     * @param url
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T get(String url,Map<String ,String > headers ,Class<T> target) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // A null or empty map sends the request with no extra headers. setAll replaces any
        // existing values for each key.
        if(MapUtils.isNotEmpty(headers)) {
            httpHeaders.setAll(headers);
        }
         return get( url,  httpHeaders,   target);
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     *
     * @param url
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T get(String url,HttpHeaders headers ,Class<T> target) {
        try {

            List<MediaType> mediaTypeList = new ArrayList<>();
            mediaTypeList.add(MediaType.TEXT_HTML);
            // GET is sent without a body, and only the supplied headers go out.
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
            ResponseEntity<T> exchange = restTemplate.exchange(url, HttpMethod.GET, requestEntity, target);
            return exchange.getBody();


        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     * @param url 请求URL
     * @param parameters Map 请求参数
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T getForEntity(String url,Map<String, String> parameters, Class<T> target) {
        return get(UrlUtil.createUrl(url,parameters), target);
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     * @param url 请求URL
     * @param parameters Map 请求参数
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T getForEntity(String url,Map<String ,String > headers ,Map<String, String> parameters, Class<T> target) {
        return get(UrlUtil.createUrl(url,parameters), headers,  target);
    }

    /**
     * HTTP GET请求:本方法适合发送普通表单数据。如果需要发送json数据,请使用fromPost 或者 postForEntity
     * @param url 请求URL
     * @param  body 请求参数封装体
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T,E> T getForEntity(String url,E  body, Class<T> target) {
        return get(UrlUtil.createUrl(url,body), target);
    }

    /**
     * Headers and body are handed to the get overload that takes a header map.
     */
    public static <T,E> T getForEntity(String url, Map<String ,String > headers , E  body  , Class<T> target) {
        return get(UrlUtil.createUrl(url,body),headers, target);
    }




    /**
     * @param url       请求URL
     * @param body      请求参数
     * @param target    返回类型
     * @return Object   返回值
     */
    public static <T,E> T getForBody(String url, E body , Class<T> target){
        ResponseEntity<T> exchange;
        try {
            HttpHeaders httpHeaders = FastRestTemplate.getHeaderApplicationJson();
            httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // This GET carries a request body serialised as JSON, with both Content-Type and
            // Accept set to application/json.
            HttpEntity<E> requestEntity = new HttpEntity<>(body, httpHeaders);
            exchange = restTemplate.exchange(url, HttpMethod.GET, requestEntity, target);
            return exchange.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * @param url       请求URL
     * @param headers   请求headers
     * @param body      请求参数
     * @param target    返回类型
     * @return Object   返回值
     */
    public static <T,E> T getForBody(String url,Map<String ,String > headers , E body , Class<T> target){
        ResponseEntity<T> exchange;
        try {
            HttpEntity httpEntity = FastRestTemplate.getHttpEntity(headers,body);
            exchange = restTemplate.exchange(url, HttpMethod.GET, httpEntity, target);
            return exchange.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * HTTP DELETE请求
     * @param url 请求URL
     * @param headers Map 请求头
     * @param body    URL 占位符变量
     * @param target JSONObject.class 或 String.class
     * @return JSONObject
     */
    public static <T> T delete(String url,Map<String, String> headers, Map<String, Object> body, Class<T> target) {
        ResponseEntity<T> exchange;
        try {
            HttpEntity httpEntity = FastRestTemplate.getHttpEntity(headers);
            // body fills {name} placeholders in the URL. It is never sent as a request body.
            exchange = restTemplate.exchange(url, HttpMethod.DELETE, httpEntity, target,body);
            return exchange.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }

    /**
     * @param url       请求URL
     * @param headers   请求headers
     * @param t         请求参数
     * @return Object   返回值
     */
    public static <T,E> E put(String url, HttpHeaders headers, T t  , Class<E> target){
        ResponseEntity<E> exchange;
        try {
            HttpHeaders httpHeaders = FastRestTemplate.getHeaderApplicationJson();
            httpHeaders.putAll(headers);
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity httpEntity = new HttpEntity(t, httpHeaders);
            exchange = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, target);
            return exchange.getBody();
        }catch (Exception e){
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException("无响应或者响应结果异常");
        }
    }


    /**
     * HTTP 请求
     *
     * 除了 url 和 method 外 其他参数可以为空
     *
     * @param url 请求URL
     * @param method 请求方式 不可为空
     * @param headers 请求头
     * @param variables 请求URL 参数, 以 ?key=value 的形式拼接到 URL 后
     * @param params 请求body参数
     * @param responseType 返回参数类型
     * @return
     */
    public static <T> T request(String url, HttpMethod method,HttpHeaders headers ,  Map<String,Object> variables, Object params, Class<T> responseType) {
        // Unlike the other methods, nothing here is wrapped in try/catch, so HTTP and I/O errors
        // reach the caller as the original RestTemplate exceptions.
        log.debug(" FastRestTemplate  --- request ---  url = "+url);
        if (StringUtils.isEmpty(url)) throw new CustomException("url 不能为空");
        if (method == null) throw new CustomException("method 不能为空");
        if (headers == null) headers = new HttpHeaders();
        // A null params value sends an empty string body. Objects other than JSONObject are sent
        // as their toString() text, not serialised to JSON.
        String body = "";
        if (params != null) {
            if (params instanceof JSONObject) {
                body = ((JSONObject) params).toJSONString();
            } else {
                body = params.toString();
            }
        }

        // Variables are appended after a literal "?", with values encoded by map2UrlParams.
        if (MapUtils.isNotEmpty(variables)) url = url +"?"+UrlUtil.map2UrlParams(variables);
        HttpEntity<String> request = new HttpEntity<String>(body, headers);
        ResponseEntity<T> exchange = restTemplate.exchange(url, method, request, responseType);
        return exchange.getBody();

    }

    // application/json 类型 header请求头
    public static HttpHeaders getHeaderApplicationJson() {
        return getHeader(MediaType.APPLICATION_JSON);
    }

    public static HttpHeaders getHeader(MediaType mediaType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);
        // Accept is set to the same media type as Content-Type, so the server is asked to answer
        // in the format being sent.
        headers.add("Accept", mediaType.toString());
        return headers;
    }

    /***
     * 生成 不带 body 的 json 类型 HttpEntity
     * @param headers
     * @return
     */
    private static HttpEntity getHttpEntity(Map<String, String> headers) {
        HttpHeaders httpHeaders = FastRestTemplate.getHeaderApplicationJson();
        // Caller headers are applied after the JSON defaults, so a Content-Type or Accept given by
        // the caller replaces the default.
        if (MapUtils.isNotEmpty(headers)) {
            httpHeaders.setAll(headers);
        }
        return new HttpEntity<>(null,httpHeaders);
    }

    /***
     * get 请求 方法内部 生成 RequestBodyHttpEntity
     * @param headers
     * @return
     */
    private static <E> HttpEntity getHttpEntity(Map<String, String> headers ,E body) {
        HttpHeaders httpHeaders = FastRestTemplate.getHeaderApplicationJson();
        // Same header rules as the body-less variant, with body passed through for the converters
        // to serialise as JSON.
        if (MapUtils.isNotEmpty(headers)) {
            httpHeaders.setAll(headers);
        }
        return new HttpEntity<>(body,httpHeaders);
    }


}
