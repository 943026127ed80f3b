/*
 * Aliyun SMS credentials and region, bound by Spring Boot from configuration keys under the
 * aliyun.sms prefix, such as aliyun.sms.region-id.
 */
package top.doudou.common.sms.details.properties;

import java.io.Serializable;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 阿里配置属性实体
 *
 */
@ConfigurationProperties(prefix = "aliyun.sms")
@Data
public class ALiYunProperties implements Serializable {
    private String accessKeyId;

    private String accessSecret;

    private String regionId;
}
