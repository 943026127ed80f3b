package top.doudou.common.verification.code.properties;

import lombok.Data;

/**
 * 图片验证码的配置类
 */
@Data
public class ImageCodeProperties {
    /** 过期时间 */
    private int expireIn = 60;
}
