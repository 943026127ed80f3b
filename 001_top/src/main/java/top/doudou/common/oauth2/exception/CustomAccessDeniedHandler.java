/*
 * Answers requests where the caller lacks the needed rights with HTTP 403. The body is a Result
 * built from that status code, a fixed message and the exception, and ResponseUtil writes it to
 * the response.
 */
package top.doudou.common.oauth2.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

import top.doudou.core.respond.Result;
import top.doudou.base.web.ResponseUtil;

/**
 * 访问资源时权限不足处理
 */
@Component
public class CustomAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) {

        Result result = Result.error(HttpStatus.FORBIDDEN.value(), "没有权限", accessDeniedException);

        // The status is passed separately from the body, so both the HTTP status and the code
        // inside Result are 403.
        ResponseUtil.write(response, HttpStatus.FORBIDDEN, result);
    }
}
