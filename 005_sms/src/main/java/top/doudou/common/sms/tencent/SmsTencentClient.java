/*
 * Builds Tencent Cloud SMS SDK objects from one shared SmsProperties. initClient creates an
 * SmsClient that signs with the access key pair using HmacSHA256 and sends POST requests to the
 * SMS endpoint. packagingParameter fills a SendSmsRequest with the app id, signature, template,
 * phone numbers and template values. Both methods read smsProperties, so it must be set before
 * either is called.
 */
package top.doudou.common.sms.tencent;

import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.sms.v20210111.SmsClient;
import com.tencentcloudapi.sms.v20210111.models.SendSmsRequest;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;

import top.doudou.common.sms.details.properties.SmsProperties;

/**
 * 腾讯云短信工具类
 *
 */
@Data
@Slf4j
public class SmsTencentClient {
    private SmsProperties smsProperties;

    /**
     * Leaves smsProperties null, so setSmsProperties must be called before initClient or
     * packagingParameter, both of which dereference it.
     */
    public SmsTencentClient() {
    }

    public SmsTencentClient(SmsProperties properties) {
        this.smsProperties = properties;
    }

    /**
     * 初始化配置 返回工具客户端
     *
     * @return 腾讯云SDK短信操作类
     */
    public SmsClient initClient() {
        log.info("secretId ：{}", smsProperties.getAccessKey());
        Credential cred = new Credential(smsProperties.getAccessKey(), smsProperties.getAccessSecret());
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setReqMethod("POST");
        httpProfile.setConnTimeout(60);
        httpProfile.setEndpoint("sms.tencentcloudapi.com");

        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setSignMethod("HmacSHA256");
        clientProfile.setHttpProfile(httpProfile);
        /* 实例化要请求产品的client对象,clientProfile是可选的 */
        return new SmsClient(cred, "ap-guangzhou", clientProfile);
    }

    /**
     * 封装参数，返回腾讯云请求
     * @param mobile 手机号码
     * @param params 参数 根据模板的占位符填写相对应的参数顺序
     * @param signName 短信签名名称。
     * @param templateId 模板 ID
     * @return 请求主体
     */
    public SendSmsRequest packagingParameter(String mobile, Map<String, String> params, String signName, String templateId) {
        SendSmsRequest req = new SendSmsRequest();
        req.setSmsSdkAppId(smsProperties.getAppId());
        req.setSignName(signName);
        req.setTemplateId(templateId);
        // Comma-joined mobiles each become one entry of the set.
        String[] phoneNumberSet = mobile.split(",");
        req.setPhoneNumberSet(phoneNumberSet);
        // Null or empty params leave templateParamSet unset. Keys are ignored, and values are
        // copied in the map's iteration order: a LinkedHashMap {a=1234, b=5} gives [1234, 5] for
        // placeholders {1} and {2}.
        if (MapUtils.isNotEmpty(params)) {
            String[] templateParamSet = new String[params.size()];
            AtomicInteger ai = new AtomicInteger(0);
            params.forEach((key, value) -> {
                templateParamSet[ai.get()] = value;
                ai.incrementAndGet();
            });
            req.setTemplateParamSet(templateParamSet);
        }
        return req;
    }

}
