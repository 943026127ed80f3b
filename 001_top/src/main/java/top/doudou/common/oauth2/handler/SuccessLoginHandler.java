/*
 * Handles a successful login by delegating to SimpleUrlAuthenticationSuccessHandler, which
 * redirects to its configured target URL. For requests that BrowserUtils judges to come from a
 * browser, it also prints a marker line to standard output.
 */
package top.doudou.common.oauth2.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

import top.doudou.common.oauth2.util.BrowserUtils;

/**
 * 成功登陆的处理
 */
@Component
public class SuccessLoginHandler extends SimpleUrlAuthenticationSuccessHandler {

    @Autowired
    ObjectMapper objectMapper;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {

        // Both branches end in the same parent call, so browser and non-browser clients get the
        // same redirect.
        if (BrowserUtils.isBrowser(request)) {
            System.out.println("--------------------------登录成功-----------------------");
            super.onAuthenticationSuccess(request, response, authentication);
        } else {
            super.onAuthenticationSuccess(request, response, authentication);
        }
    }


}
