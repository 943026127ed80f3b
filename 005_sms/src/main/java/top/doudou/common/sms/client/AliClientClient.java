/*
 * Builds and sends Alibaba Cloud SMS API calls for the client classes in this package, using the
 * region and access-key settings they pass in. A caller first gets a request from
 * createCommonRequest for an action, adds that action's own query parameters, and then passes the
 * request to callAliCloud with the class to parse the reply into. callAliCloud opens a new SDK
 * client, sends the request and maps the JSON body onto that class. It then reads Code and Message
 * through public getCode and getMessage getters by reflection.
 */
package top.doudou.common.sms.client;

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
import top.doudou.common.tool.exception.ConnectionException;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.InvalidException;
import top.doudou.common.sms.details.properties.ALiYunProperties;

@Data
public class AliClientClient {
    /**
     * Must be set, through a constructor or the setter, before any request is built, because
     * createCommonRequest and createClient both read it.
     */
    private ALiYunProperties aLiYunProperties;

    public AliClientClient(){}

    public AliClientClient(ALiYunProperties properties){
        this.aLiYunProperties = properties;
    }

    public void setALiYunProperties(ALiYunProperties properties){
        this.aLiYunProperties = properties;
    }


    /**
     *  创建阿里云请求体
     * @methodName createCommonRequest
     * @return com.aliyuncs.CommonRequest
     */
    protected CommonRequest createCommonRequest(String action){
        // Every request is a POST to dysmsapi.aliyuncs.com at API version 2017-05-25. The action
        // name, for example "SendSms", comes from the caller.
        CommonRequest request = new CommonRequest();
        request.setSysMethod(MethodType.POST);
        request.setSysDomain("dysmsapi.aliyuncs.com");
        request.setSysVersion("2017-05-25");
        request.setSysAction(action);
        request.putQueryParameter("RegionId", aLiYunProperties.getRegionId());
        return request;
    }


    /**
     * 创建发送短信用到的client
     * @methodName createClient
     * @return com.aliyuncs.IAcsClient
     */
    protected IAcsClient createClient(){
        DefaultProfile profile = DefaultProfile.getProfile(aLiYunProperties.getRegionId(), aLiYunProperties.getAccessKeyId(), aLiYunProperties.getAccessSecret());
        return new DefaultAcsClient(profile);
    }


    /**
     * 调用阿里云接口，返回结果的Code不为OK时抛出异常
     * @methodName callAliCloud
     * @param request
     * @param target
     * @return T
     */
    protected <T> T callAliCloud(CommonRequest request,Class<T> target){
        IAcsClient client = createClient();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // UPPER_CAMEL_CASE maps a field named code to the JSON key Code and a field named message
        // to Message, which lets the capitalised reply keys land in lower-case fields.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        Gson gson = gsonBuilder.create();
        try {
            CommonResponse response = client.getCommonResponse(request);
            System.out.println(response.getData());
            T t = gson.fromJson(response.getData(),target);
            // Any Code other than OK becomes a ConnectionException carrying the reply's Message,
            // and so does a missing Code, which reads as null.
            if(!"OK".equals(getMethodValue(t,"getCode"))){
                throw new ConnectionException(getMethodValue(t,"getMessage"));
            }
            return t;
        } catch (ServerException e) {
            e.printStackTrace();
            throw new CustomException(e.getMessage());
        } catch (ClientException e) {
            e.printStackTrace();
            throw new ConnectionException(e.getMessage());
        }
    }

    private <T> String getMethodValue(T t, String methodName){
        try {
            Method method = t.getClass().getMethod(methodName);
            // The null argument list calls the no-argument getter. A getter that returns something
            // other than a String throws ClassCastException, which is not caught here.
            return (String) method.invoke(t, null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InvalidException("未找到该方法："+methodName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InvalidException(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new InvalidException(e.getMessage());
        }
    }

}
