/*
 * Builds the three Alibaba Cloud SMS clients (send, template and sign) as primary beans, used only
 * when ALiYunProperties is on the classpath. All three receive the same bound properties instance.
 * Each bean method validates the credentials before constructing its client, so a missing setting
 * makes bean creation fail with InvalidException instead of producing a client that cannot call
 * the service.
 */
package top.doudou.common.sms.details.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import top.doudou.common.sms.details.client.SmsSendClient;
import top.doudou.common.sms.details.client.SmsSignClient;
import top.doudou.common.sms.details.client.SmsTemplateClient;
import top.doudou.common.sms.details.properties.ALiYunProperties;
import top.doudou.common.tool.exception.InvalidException;

/**
 * 阿里云SDK自动配置
 */
@Configuration
@ConditionalOnClass(ALiYunProperties.class)
@EnableConfigurationProperties(ALiYunProperties.class)
public class AliCloudEnableAutoConfiguration {

    /**
     * Filled from configuration by EnableConfigurationProperties; it is read only when a bean
     * method runs.
     */
    @Autowired
    private ALiYunProperties properties;

    @Bean
    @Primary
    public SmsSendClient sendSmsClient() {
        checkALiYunProperties();
        return new SmsSendClient(properties);
    }

    @Bean
    @Primary
    public SmsTemplateClient smsTemplateClient() {
        checkALiYunProperties();
        return new SmsTemplateClient(properties);
    }

    @Bean
    @Primary
    public SmsSignClient smsSignClient() {
        checkALiYunProperties();
        return new SmsSignClient(properties);
    }


    /**
     * Checks regionId, then accessKeyId, then accessSecret. The first one that is null, empty or
     * whitespace only throws, so only one missing key is reported per attempt.
     */
    private void checkALiYunProperties() {
        if (StringUtils.isBlank(properties.getRegionId())) {
            throw new InvalidException("not find properties aliyun.sms.regionId ");
        }
        if (StringUtils.isBlank(properties.getAccessKeyId())) {
            throw new InvalidException("not find properties aliyun.sms.accessKeyId ");
        }
        if (StringUtils.isBlank(properties.getAccessSecret())) {
            throw new InvalidException("not find properties aliyun.sms.accessSecret ");
        }
    }
}
