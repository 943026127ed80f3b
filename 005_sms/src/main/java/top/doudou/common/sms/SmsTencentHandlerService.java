/*
 * Sends SMS through Tencent Cloud. The constructor requires the app id, app key, default sign
 * name, default template and access key pair to be non-null. The four-argument send builds a
 * SmsTencentClient from those properties, which packs the request and creates the SDK client. It
 * then calls SendSms and logs the response as JSON.
 */
package top.doudou.common.sms;

import com.tencentcloudapi.sms.v20210111.SmsClient;
import com.tencentcloudapi.sms.v20210111.models.SendSmsRequest;
import com.tencentcloudapi.sms.v20210111.models.SendSmsResponse;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

import top.doudou.common.sms.details.properties.SmsProperties;
import top.doudou.common.sms.tencent.SmsTencentClient;

public class SmsTencentHandlerService extends SmsHandlerService {

    private static final Logger log = LoggerFactory.getLogger(SmsTencentHandlerService.class);

    public SmsTencentHandlerService(SmsProperties config) {
        Assert.notNull(config.getAppId(),"appId不能为空");
        Assert.notNull(config.getAppKey(),"appKey不能为空");
        Assert.notNull(config.getSignName(),"短信签名不能为空");
        Assert.notNull(config.getTemplateId(),"短信默认的模板不能为空");
        Assert.notNull(config.getAccessKey(),"腾讯云短信-accessKey不能为空");
        Assert.notNull(config.getAccessSecret(),"腾讯云短信-accessSecret不能为空");
        this.config = config;
    }

    @Override
    public boolean sendSms(String mobile,Map<String,String> params) throws Exception {
        // Unlike the Alibaba handler, this method makes no blank check, so the configured defaults
        // are passed on as they are.
        return sendSms(mobile, params,config.getSignName(),config.getTemplateId());
    }

    @Override
    public boolean sendSms(String mobile, Map<String, String> params, String signName, String templateId) throws Exception {
        SmsTencentClient smsTencentClient = new SmsTencentClient(config);
        SendSmsRequest sendSmsRequest = smsTencentClient.packagingParameter(mobile,params, signName, templateId);
        SmsClient smsClient = smsTencentClient.initClient();
        SendSmsResponse sendSmsResponse = smsClient.SendSms(sendSmsRequest);
        log.info("腾讯云  -->  发送短信的结果：{}", SendSmsResponse.toJsonString(sendSmsResponse));
        // Success is reported whenever SendSms returns without throwing; the response content is
        // only logged, not inspected.
        return true;
    }
}
