/*
 * Settings bound from keys under "sms", such as sms.access-key or sms.region-id through relaxed
 * binding. enabled is a primitive, so it defaults to false when absent, while platform stays null.
 */
package top.doudou.common.sms.details.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 短信配置属性(sms)
 *
 */
@Data
@ConfigurationProperties(prefix = "sms")
public class SmsProperties {

    /**
     * 是否启用短信
     */
    private boolean enabled;

    /**
     * 短信平台(1阿里云 2腾讯云)
     */
    private Integer platform;

    private String accessKey;

    private String accessSecret;

    /**
     * 地区(阿里云)
     */
    private String regionId;

    /**
     * 默认签名
     */
    private String signName;

    /**
     * 默认模板
     */
    private String templateId;

    /**
     * 短信应用id(腾讯云)
     */
    private String appId;

    private String appKey;
}
