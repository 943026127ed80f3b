/*
 * Completes a logout by redirecting the client and then revoking the access token passed in the
 * token parameter. The redirect target is read from a request parameter, redirect_url unless
 * another name is given. It is replaced by the default target URL when it points to another host,
 * and it always gets remote_logout=true appended.
 */
package top.doudou.common.oauth2.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;
import org.springframework.security.web.authentication.AbstractAuthenticationTargetUrlRequestHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.util.UrlUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 成功退出的处理.前端可在logout接口的redirect_url参数指定登出成功后的重定向地址(只限本站,别的主机换成默认地址)
 */
public class SuccessLogoutHandler extends AbstractAuthenticationTargetUrlRequestHandler
        implements LogoutSuccessHandler {

    ConsumerTokenServices consumerTokenServices;

    /**
     * Name of the request parameter that carries the redirect target; a null or empty constructor
     * argument keeps this default.
     */
    String redirectUrl = "redirect_url";

    public SuccessLogoutHandler() {
        this(null);
    }

    public SuccessLogoutHandler(String redirectUrl) {
        this(redirectUrl, null);
    }

    public SuccessLogoutHandler(String redirectUrl, ConsumerTokenServices tokenServices) {
        if (!StringUtils.isEmpty(redirectUrl)) {
            this.redirectUrl = redirectUrl;
        }
        this.consumerTokenServices = tokenServices;
        setTargetUrlParameter(this.redirectUrl);
    }

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response,
                                Authentication authentication) throws IOException, ServletException {
        String token = request.getParameter("token");

        // handle calls determineTargetUrl and sends the redirect. Revocation runs after it, and
        // only when a token was supplied, through the consumerTokenServices set by the constructor
        // or the setter.
        super.handle(request, response, authentication);
        if (!StringUtils.isEmpty(token)) {
            consumerTokenServices.revokeToken(token);
        }
    }

    @Override
    protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response) {
        String target = super.determineTargetUrl(request, response);
        // Evaluated as a || (b && c). A protocol-relative target such as //other/x is always
        // replaced. An absolute URL is replaced only when its host differs from the request's
        // server name. Relative paths pass through unchanged.
        if (target.startsWith("//") || UrlUtils.isAbsoluteUrl(target)
                && !request.getServerName().equals(UriComponentsBuilder.fromUriString(target).build().getHost())) {
            target = getDefaultTargetUrl();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(target);
        //判断参数
        if (!target.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append("remote_logout=true");
        return sb.toString();
    }

    public void setConsumerTokenServices(final ConsumerTokenServices consumerTokenServices) {
        this.consumerTokenServices = consumerTokenServices;
    }

    public ConsumerTokenServices getConsumerTokenServices() {
        return consumerTokenServices;
    }

}
