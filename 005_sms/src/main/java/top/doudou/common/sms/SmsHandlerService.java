package top.doudou.common.sms;

import java.util.Map;

import top.doudou.common.sms.details.properties.SmsProperties;

public abstract class SmsHandlerService {

    /**
     * Package-private. Each platform subclass sets it in its constructor; the default handler
     * leaves it null.
     */
    SmsProperties config;
    /**
     * 使用配置文件的默认签名和模板
     * @param mobile
     * @param params
     * @return
     * @throws Exception
     */
    public abstract boolean sendSms(String mobile, Map<String,String> params) throws Exception;

    /**
     * 指定签名、模板
     * @param mobile
     * @param params
     * @param signName
     * @param templateId
     * @return
     * @throws Exception
     */
    public abstract boolean sendSms(String mobile, Map<String,String> params, String signName, String templateId) throws Exception;
}
