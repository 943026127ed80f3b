/*
 * Wraps calls to the Alibaba Cloud SMS API made through the SDK's generic request type.
 * createCommonRequest builds a POST request that carries the action name and the configured
 * region, and callers then add the query parameters for that action. callAliCloud sends the
 * request with a fresh client built from the same properties and maps the JSON reply onto a class
 * the caller gives. The properties must be set, by constructor or setter, before either method
 * runs. A reply whose Code is not OK, and each caught SDK failure, becomes one of the project's
 * runtime exceptions.
 */
package top.doudou.common.sms.details.client;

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

import top.doudou.common.sms.details.properties.ALiYunProperties;
import top.doudou.common.tool.exception.ConnectionException;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.common.tool.exception.InvalidException;

/**
 * 阿里客户端
 *
 */
@Data
public class AliClientClient {

    private static final Logger log =  LoggerFactory.getLogger(AliClientClient.class);


    /**
     * Region and key pair, read by createCommonRequest and createClient on every call.
     */
    private ALiYunProperties aLiYunProperties;

    public AliClientClient() {
    }

    public AliClientClient(ALiYunProperties aLiYunProperties) {
        this.aLiYunProperties = aLiYunProperties;
    }

    public void setALiYunProperties(ALiYunProperties aLiYunProperties) {
        this.aLiYunProperties = aLiYunProperties;
    }

    /**
     * 创建通用请求
     * @param action
     * @return
     */
    protected CommonRequest createCommonRequest(String action) {
        CommonRequest request = new CommonRequest();
        // 请求方法
        request.setSysMethod(MethodType.POST);
        // 请求访问域名
        request.setSysDomain("dysmsapi.aliyuncs.com");
        // 版本号
        request.setSysVersion("2017-05-25");
        // 接口名称
        request.setSysAction(action);
        // RegionId
        request.putQueryParameter("RegionId", aLiYunProperties.getRegionId());
        return request;
    }

    /**
     * 创建客户端
     * @return
     */
    protected IAcsClient createClient() {
        // A new client is built on each call, so changed properties take effect on the next
        // request.
        DefaultProfile profile = DefaultProfile.getProfile(aLiYunProperties.getRegionId(), aLiYunProperties.getAccessKeyId(), aLiYunProperties.getAccessSecret());
        return new DefaultAcsClient(profile);
    }

    /**
     * 请求
     * @param request
     * @param target
     * @param <T>
     * @return
     */
    protected <T> T callAliCloud(CommonRequest request,Class<T> target) {
        IAcsClient client = this.createClient();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // UPPER_CAMEL_CASE maps field code to JSON key Code and message to Message, so reply
        // classes can use lower camel fields for the capitalised keys of the reply.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        Gson gson = gsonBuilder.create();
        try {
            CommonResponse commonResponse = client.getCommonResponse(request);
            System.out.println(commonResponse.getData());
            T t = gson.fromJson(commonResponse.getData(), target);
            // Success is judged by the reply's Code, and any value other than OK becomes a
            // ConnectionException carrying the reply's Message; the target class therefore needs
            // public no-argument getCode and getMessage that return String.
            if (!"OK".equals(getMethodValue(t,"getCode"))) {
                throw new ConnectionException(getMethodValue(t,"getMessage"));
            }
            return t;
        } catch (ServerException e) {
            log.error(ExceptionUtils.toString(e));
            throw new CustomException(e.getMessage());
        } catch (ClientException e) {
            log.error(ExceptionUtils.toString(e));
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Calls a public no-argument getter by name through reflection and casts its result to String,
     * so callAliCloud works with any reply class; a missing, inaccessible or throwing getter is
     * logged and becomes an InvalidException.
     */
    private <T> String getMethodValue(T t,String methodName) {
        try {
            Method method = t.getClass().getMethod(methodName);
            return (String) method.invoke(t, null);
        } catch (NoSuchMethodException e) {
            log.error(ExceptionUtils.toString(e));
            throw new InvalidException("未找到该方法："+methodName);
        } catch (IllegalAccessException e) {
            log.error(ExceptionUtils.toString(e));
            throw new InvalidException(e.getMessage());
        } catch (InvocationTargetException e) {
            log.error(ExceptionUtils.toString(e));
            throw new InvalidException(e.getMessage());
        }
    }

}
