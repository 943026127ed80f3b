/*
 * Answers requests that reach a protected resource without valid authentication. Requests that
 * BrowserUtils judges to come from a browser are saved in the session-backed request cache and
 * redirected to the login page on the configured auth server. Any other caller gets a 401 status
 * with a Result error body that carries the exception's cause.
 */
package top.doudou.common.oauth2.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.stereotype.Component;

import top.doudou.core.respond.Result;
import top.doudou.base.web.ResponseUtil;
import top.doudou.common.oauth2.constant.SysConstant;
import top.doudou.common.oauth2.util.BrowserUtils;

/**
 * 未认证异常处理
 */
@Component
public class AuthExceptionEntryPoint implements AuthenticationEntryPoint {

    private static final Logger log = LoggerFactory.getLogger(AuthExceptionEntryPoint.class);

    /**
     * Base address of the auth server, read from auth.server.url. The login page path is appended
     * directly, so any separating slash must be in one of the two parts.
     */
    @Value("${auth.server.url}")
    private String authUrl;

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws ServletException {
        Throwable cause = authException.getCause();
        try {
            if (BrowserUtils.isBrowser(request)) {
                log.info("-----引发跳转的url:  " + request.getRequestURL());
                RequestCache cache = new HttpSessionRequestCache();
                // Saving before the redirect keeps the original request in the HTTP session, so it
                // can be looked up after login.
                cache.saveRequest(request, response);
                response.sendRedirect(authUrl + SysConstant.DEFAULT_LOGIN_PAGE_URL);
            } else if (cause instanceof InvalidTokenException) {
                Result result = Result.error(HttpStatus.UNAUTHORIZED.value(),
                        "token无效或者token为空", cause);
                ResponseUtil.write(response, HttpStatus.UNAUTHORIZED, result);
            } else {
                Result result = Result.error(
                        HttpStatus.UNAUTHORIZED.value(), "token无效或者token为空", cause);
                ResponseUtil.write(response, HttpStatus.UNAUTHORIZED, result);
            }
        } catch (IOException e) {
            // Wraps failures from the redirect or the write so they fit the signature, which
            // allows only ServletException.
            throw new ServletException(e);
        }
    }
}
