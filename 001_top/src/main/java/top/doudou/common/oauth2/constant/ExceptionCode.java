/*
 * Numeric codes attached to OAuth2 error responses, one for each standard OAuth2 error name plus a
 * few application codes. SimpleWebResponseExceptionTranslator writes them as the "code" entry of
 * the error's additional information, and uses 255 for names it does not recognize.
 */
package top.doudou.common.oauth2.constant;

/**
 * oauth2 错误状态码
 */
public interface ExceptionCode {

    /** 服务发生未知异常的错误码 */
    Integer INTERNAL_SERVER_ERROR = 255;

    /** 永久码丢失 */
    Integer PERMANENT_CODE_MISS_CODE = 1;

    /** 方法不允许 */
    Integer method_not_allowed = 2;

    /** 访问权限不够 */
    Integer insufficient_scope = 3;

    /** 访问禁止 */
    Integer access_denied = 4;

    /** 不支持返回类型 */
    Integer unsupported_response_type = 5;

    /** 不支持的授权类型 */
    Integer unsupported_grant_type = 6;

    /** redirect 错误 */
    Integer redirect_uri_mismatch = 7;

    /** 非法请求方法 */
    Integer invalid_request = 8;

    /** 非法token */
    Integer invalid_token = 9;


    /**
     * No constant here takes the values 10 to 15, so the numbering jumps from 9 to 16.
     */
    Integer invalid_scope = 16;
    Integer invalid_grant = 17;
    Integer unauthorized_client = 18;
    Integer invalid_client = 19;
    Integer unauthorized = 20;


    /**
     * The translator in this package never sets these two codes.
     */
    Integer USER_ACCOUNT_MISS_CODE = 21;
    Integer APP_CODE_MISS_CODE = 22;

}
