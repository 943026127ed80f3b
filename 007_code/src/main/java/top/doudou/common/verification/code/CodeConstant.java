package top.doudou.common.verification.code;

/**
 * 验证码常量类
 *
 */
public interface CodeConstant {
    /** 过期时间 */
    public String EXPIRE_IN = "expireIn";
    /** 图片验证码 */
    public String VALIDATE_CODE_IMAGE = "imageCode";
    /** 短信验证码 */
    public String VALIDATE_CODE_SMS = "smsCode";
    /** 其他验证码 */
    public String VALIDATE_CODE_OTHER = "otherCode";

    /** 在验证短信验证码时，必须在请求中携带的参数 */
    public String DEFAULT_PARAMETER_NAME_MOBILE = "mobile";

}
