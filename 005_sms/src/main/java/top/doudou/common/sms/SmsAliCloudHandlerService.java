/*
 * Sends SMS through Alibaba Cloud. The constructor checks the required settings and keeps them in
 * the inherited config field. The two-argument send fills in the configured default sign name and
 * template, then passes them to the four-argument send. That method builds a SendSms request with
 * SmsAliClient and submits it.
 */
package top.doudou.common.sms;

import com.aliyuncs.CommonRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

import top.doudou.common.sms.aliyun.SmsAliClient;
import top.doudou.common.sms.details.properties.SmsProperties;

/**
 * 阿里云短信
 */
public class SmsAliCloudHandlerService extends SmsHandlerService {

    private static final Logger log = LoggerFactory.getLogger(SmsAliCloudHandlerService.class);

    public SmsAliCloudHandlerService(SmsProperties config) {
        Assert.notNull(config.getAccessKey(),"accessKey不能为空");
        Assert.notNull(config.getAccessSecret(),"accessSecret不能为空");
        Assert.notNull(config.getSignName(),"短信签名不能为空");
        Assert.notNull(config.getTemplateId(),"短信默认的模板不能为空");
        Assert.notNull(config.getRegionId(),"地区不能为空");
        this.config = config;
    }

    @Override
    public boolean sendSms(String mobile,Map<String,String> params) {
        // The constructor only rejects null values, so an empty or whitespace-only default sign
        // name or template gets past construction and is rejected here instead.
        if (StringUtils.isBlank(config.getSignName())){
            throw new RuntimeException("调用默认的方法,配置中签名为空");
        }
        if (StringUtils.isBlank(config.getTemplateId())){
            throw new RuntimeException("调用默认的方法,配置中模板id为空");
        }
        return sendSms(mobile, params, config.getSignName(), config.getTemplateId());

    }

    @Override
    public boolean sendSms(String mobile, Map<String, String> params, String signName, String templateId) {
        SmsAliClient smsAliClient = new SmsAliClient(config);
        CommonRequest request = smsAliClient.createCommonRequest("SendSms");
        request.putQueryParameter("PhoneNumbers",mobile);
        request.putQueryParameter("SignName",signName);
        request.putQueryParameter("TemplateCode",templateId);
        Gson gson = new Gson();
        // The template variables go out as a single JSON object string, for example a map with
        // code=1234 becomes {"code":"1234"}.
        request.putQueryParameter("TemplateParam",gson.toJson(params));
        smsAliClient.callAliCloud(request);
        // True comes back whenever callAliCloud returns; SDK client errors reach the caller as a
        // RuntimeException instead.
        return true;
    }
}
