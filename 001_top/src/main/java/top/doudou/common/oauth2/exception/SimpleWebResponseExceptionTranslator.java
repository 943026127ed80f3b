/*
 * Replaces the body of each OAuth2 error response with a new OAuth2Exception that carries a
 * localized message and a numeric "code" entry from ExceptionCode. translate lets the default
 * translator choose the status, headers and OAuth2 error. handlerResponseEntity then rebuilds the
 * entity around the converted body and keeps that status and those headers. handlerOAuth2Exception
 * maps by error name and refines invalid_client and invalid_grant by message text. Unknown names
 * become server_error with code 255.
 */
package top.doudou.common.oauth2.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.error.DefaultWebResponseExceptionTranslator;
import org.springframework.stereotype.Component;

import top.doudou.common.oauth2.constant.ExceptionCode;

/**
 * 自定义OAUTH2 异常转换类
 *  1. 默认spring security oauth 使用的是DefaultWebResponseExceptionTranslator
 *  2. 这里提供自定义转换类
 *
 * @see   DefaultWebResponseExceptionTranslator
 *
 * @see   org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint#setExceptionTranslator(WebResponseExceptionTranslator)
 * @see   org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer#addObjectPostProcessor(ObjectPostProcessor)
 *
 * @see   org.springframework.security.oauth2.provider.endpoint.TokenEndpoint
 *
 * @see   OAuth2Exception
 *
 * @see   WebResponseExceptionTranslator
 */
@Component
public class SimpleWebResponseExceptionTranslator extends DefaultWebResponseExceptionTranslator {

    private static final Logger log = LoggerFactory.getLogger(SimpleWebResponseExceptionTranslator.class);

    /**
     * @see   DefaultWebResponseExceptionTranslator#translate(java.lang.Exception)
     **/
    @Override
    public ResponseEntity translate(Exception e) throws Exception {
        // The parent turns the exception into an OAuth2Exception body plus an HTTP status and
        // headers, which everything below depends on.
        ResponseEntity<OAuth2Exception> responseEntity = super.translate(e);

        return handlerResponseEntity(responseEntity);
    }

    /**
     * 处理 ResponseEntity
     */
    public ResponseEntity<OAuth2Exception> handlerResponseEntity(ResponseEntity<OAuth2Exception> responseEntity) {

        // This requires an entity with a body: a null body throws NullPointerException when
        // handlerOAuth2Exception reads its error code.
        OAuth2Exception exception = responseEntity.getBody();
        exception = handlerOAuth2Exception(exception);

        // ResponseEntity is immutable, so a new one is built. It copies the original status and
        // headers, so the headers set by the default translator survive unchanged.
        return new ResponseEntity(exception, responseEntity.getHeaders(), responseEntity.getStatusCode());
    }

    /**
     * 处理
     */
    private OAuth2Exception handlerOAuth2Exception(OAuth2Exception exception) {

        // The invalid_client and invalid_grant branches call methods on errorMessage, so they need
        // a non-null message.
        String errorCode = exception.getOAuth2ErrorCode();
        String errorMessage = exception.getMessage();

        if ("invalid_client".equals(errorCode)) {

            // This match is case-sensitive. For example, "Unauthorized grant type: password" gets
            // code 17 with the grant-type message, but the error name stays invalid_client because
            // errorCode is passed through.
            if (errorMessage.contains("Unauthorized grant type")) {

                return createOAuth2Exception(ExceptionCode.invalid_grant,"授权类型不支持",errorCode);
            }
            return createOAuth2Exception(ExceptionCode.invalid_client,"非法应用",errorCode);

        } else if ("unauthorized_client".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.unauthorized_client,"应用未授权",errorCode);

        }else if ("invalid_grant".equals(errorCode) ) {

            // The message is lower-cased before matching. For example, "Redirect URI mismatch."
            // contains both "redirect" and "match" (inside "mismatch"), so it takes this branch
            // with code 17.
            if (errorMessage.toLowerCase().contains("redirect") && errorMessage.toLowerCase().contains("match") ) {

                return createOAuth2Exception(ExceptionCode.invalid_grant,"redirect 不正确或者 (not match)",errorCode);
            }

            return createOAuth2Exception(ExceptionCode.invalid_grant,"非法授权参数",errorCode);
        }else if ("invalid_scope".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.invalid_scope,"非法scope",errorCode);

        }else if ("invalid_token".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.invalid_token,"非法token",errorCode);

        } else if ("invalid_request".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.invalid_request,"非法请求方法",errorCode);

        }else if ("redirect_uri_mismatch".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.redirect_uri_mismatch,"redirect URI不匹配",errorCode);

        }
        else if ("unsupported_grant_type".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.unsupported_grant_type,"不支持的授权类型",errorCode);
        }
        else if ("unsupported_response_type".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.unsupported_response_type,"不支持返回类型",errorCode);
        }
        else if ("insufficient_scope".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.insufficient_scope,"需要scope",errorCode);
        }
        else if ("access_denied".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.access_denied,"禁止访问",errorCode);
        }
        else if ("unauthorized".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.unauthorized,"错误的认证",errorCode);

        }else if ("method_not_allowed".equals(errorCode)) {

            return createOAuth2Exception(ExceptionCode.method_not_allowed,"不支持请求",errorCode);
        }else {

            // Any unlisted name, including server_error itself, is renamed server_error with code
            // 255. The HTTP status still comes from the original entity.
            return createOAuth2Exception(ExceptionCode.INTERNAL_SERVER_ERROR,"系统错误","server_error");
        }

    }


    private OAuth2Exception createOAuth2Exception(Integer code, String msg, String errorCode) {

        // OAuth2Exception.create picks the subclass that matches errorCode, or a plain
        // OAuth2Exception when none matches.
        OAuth2Exception auth2Exception = OAuth2Exception.create(errorCode, msg);
        // The code is stored as a string, so the JSON shows "code":"17" next to error and
        // error_description.
        auth2Exception.addAdditionalInformation("code", String.valueOf(code));
        return auth2Exception;
    }

}
