package top.doudou.common.verification.code.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 验证码的配置类,取自custom.code下的配置,如custom.code.sms.length
 */
@Configuration
@ConfigurationProperties(prefix = "custom.code")
@Data
public class ValidateCodeProperties {
    /** 短信验证码 */
    private SmsCodeProperties sms = new SmsCodeProperties();
    /** 图片验证码 */
    private ImageCodeProperties image = new ImageCodeProperties();
}
