/*
 * Implements the OAuth2 error-renderer hook and logs the URI of each request whose error entity
 * reaches it. A null entity returns before anything is logged. A null body returns only after the
 * URI has been logged.
 */
package top.doudou.common.oauth2.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.error.OAuth2ExceptionRenderer;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.ServletWebRequest;

@Component
public class SimpleOAuth2ExceptionRenderer implements OAuth2ExceptionRenderer {
    private static final Logger log = LoggerFactory.getLogger(SimpleOAuth2ExceptionRenderer.class);


    @SuppressWarnings("unchecked")
    @Override
    public void handleHttpEntityResponse(HttpEntity<?> responseEntity, ServletWebRequest webRequest) throws Exception {

        /** 简单处理 方面 日志记录 */
        if (null == responseEntity) {
            return;
        }

        // getRequestURI excludes the query string, so only the path part is logged.
        String requestURI = webRequest.getRequest().getRequestURI();
        log.info("请求的url:{}", requestURI);
        Object body = responseEntity.getBody();
        if (null == body) {

            return;
        }
        if (body instanceof InvalidTokenException) {

            InvalidTokenException e = (InvalidTokenException) body;

        }


    }

    private void test(HttpEntity<?> responseEntity, String text) {


    }


}
