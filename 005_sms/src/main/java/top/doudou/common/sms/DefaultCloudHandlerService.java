/*
 * Stands in when SMS sending is disabled: both send methods only log the mobile number (and, in
 * the explicit form, the sign name and template id) and report success without contacting any
 * provider.
 */
package top.doudou.common.sms;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCloudHandlerService extends SmsHandlerService {

    private static final Logger log = LoggerFactory.getLogger(DefaultCloudHandlerService.class);

    @Override
    public boolean sendSms(String mobile, Map<String, String> params) {
        log.info("短信配置未启用  故使用的默认发送  手机号：{}",mobile);
        return true;
    }

    @Override
    public boolean sendSms(String mobile, Map<String, String> params, String signName, String templateId) {
        log.info("短信配置未启用  故使用的默认发送  mobile：{}   signName:{}  templateId:{} ",mobile, signName, templateId);
        return true;
    }
}
