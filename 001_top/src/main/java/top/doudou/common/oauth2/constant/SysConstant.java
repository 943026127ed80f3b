/*
 * Shared string constants for form and mobile login. They cover the processing URLs, the request
 * parameter names for image and SMS codes, session key prefixes, the setting names for generated
 * verification images, and a JSON content type with an explicit UTF-8 charset.
 */
package top.doudou.common.oauth2.constant;

import org.springframework.http.MediaType;

public interface SysConstant {

    /** 登录接口  <= 有根路径*/
    String DEFAULT_LOGIN_PROCESSING_URL_FORM = "/authentication/form";

    /** 图形验证码*/
    String DEFAULT_PARAMETER_NAME_CODE_IMAGE = "imageCode";

    String DEFAULT_PARAMETER_NAME_CODE_SMS = "smsCode";

    String DEFAULT_PARAMETER_NAME_MOBILE = "mobile";

    /** 默认的手机号登陆处理url*/
    String DEFAULT_LOGIN_PROCESSING_URL_MOBILE = "/authentication/mobile";

    /** 需要认证的请求 */
    String DEFAULT_UNAUTHENTICATION_URL = "/authentication/require";
    /** 默认登陆页面*/
    String DEFAULT_LOGIN_PAGE_URL = "/index.html";

    /** 验证码常量*/
    String SESSION_KEY_CODE = "SESSION_KEY_CODE_";
    /**
     * This value begins with SESSION_KEY_CODE_, so a prefix match on the general key also matches
     * SMS keys.
     */
    String SESSION_KEY_CODE_SMS = "SESSION_KEY_CODE_SMS_";
    String IMAGE_CODE = "imageCode";
    String WIDTH = "width";
    String HEIGHT = "height";
    String CODE_LENGTH = "codeLength";
    String EXPIRE_IN = "expireIn";

    /**
     * Resolves to "application/json;charset=UTF-8".
     */
    String JSON_CONTENT_TYPE = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8";

}
