/*
 * Wraps the Alibaba Cloud core SDK for SMS calls. createCommonRequest prepares a POST request for
 * a given action, using the region from the properties. Each callAliCloud overload builds a fresh
 * IAcsClient from the region and access key pair and runs the request. One overload only logs the
 * raw response; the other maps it onto a caller-supplied type and checks its code. SDK exceptions
 * are rethrown as RuntimeException carrying only the message.
 */
package top.doudou.common.sms.aliyun;

import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.sms.details.properties.SmsProperties;

/**
 * 阿里云短信平台
 */
@Data
public class SmsAliClient {
    private static final Logger log = LoggerFactory.getLogger(SmsAliClient.class);

    /**
     * Holds the region and access key pair that every request and client built by this class
     * reads.
     */
    private SmsProperties smsProperties;

    /**
     * Kept private so callers must supply properties, which createCommonRequest and createClient
     * read directly.
     */
    private SmsAliClient(){}

    public SmsAliClient(SmsProperties properties) {
        this.smsProperties = properties;
    }

    public void setSmsProperties(SmsProperties properties) {
        this.smsProperties = properties;
    }

    public CommonRequest createCommonRequest(String action){
        CommonRequest request = new CommonRequest();
        request.setSysMethod(MethodType.POST);
        request.setSysDomain("dysmsapi.aliyuncs.com");
        request.setSysVersion("2017-05-25");
        request.setSysAction(action);
        // RegionId is sent as a query parameter here, in addition to its use in the client profile
        // built by createClient.
        request.putQueryParameter("RegionId",smsProperties.getRegionId());
        return request;
    }

    protected IAcsClient createClient(){
        DefaultProfile profile = DefaultProfile.getProfile(smsProperties.getRegionId(), smsProperties.getAccessKey(), smsProperties.getAccessSecret());
        return new DefaultAcsClient(profile);
    }

    /**
     * 调用阿里云短信接口
     * @param request
     * @param target
     * @param <T>
     * @return
     */
    protected <T> T callAliCloud(CommonRequest request,Class<T> target){
        IAcsClient client = createClient();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Upper-camel naming maps a Java field such as code to the response key Code, which the
        // getCode lookup below then reads.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        Gson gson = gsonBuilder.create();
        try {
            CommonResponse response = client.getCommonResponse(request);
            System.out.println(response.getData());
            T t = gson.fromJson(response.getData(),target);
            // Only a code of exactly OK counts as success; any other value throws, with the mapped
            // object's getMessage value as the exception text.
            if ("OK".equals(getMethodValue(t,"getCode"))){
                return t;
            }else{
                throw new RuntimeException(getMethodValue(t,"getMessage"));
            }
        }catch (ServerException e) {
            throw new RuntimeException(e.getMessage());
        } catch (ClientException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 调用阿里云短信接口
     * @param request
     */
    public void callAliCloud(CommonRequest request){
        IAcsClient client = createClient();
        try {
            CommonResponse response = client.getCommonResponse(request);
            log.debug("阿里云短信发送结果：{}",response.getData());
        }  catch (ClientException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 通用方法调用指定返回值的得到的json里的code值
     * @param t
     * @param methodName
     * @return
     * @param <T>
     */
    private <T> String getMethodValue(T t, String methodName){
        try {
            Method method = t.getClass().getMethod(methodName);
            // The getter must take no arguments and return a String; Method.invoke accepts the
            // null argument array as meaning no arguments.
            return (String) method.invoke(t, null);
        }catch (NoSuchMethodException e) {
            throw new RuntimeException("未找到该方法："+methodName);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
