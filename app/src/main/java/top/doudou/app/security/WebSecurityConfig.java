package top.doudou.app.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;

import top.doudou.common.oauth2.constant.SysConstant;
import top.doudou.common.oauth2.handler.SuccessLoginHandler;
import top.doudou.common.oauth2.handler.SuccessLogoutHandler;

/**
 * 登录页、表单登录、退出和 /oauth/authorize,排在资源服务器(order 3)之前
 */
@Order(2)
@Configuration
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    @Autowired
    private SuccessLoginHandler successLoginHandler;
    @Lazy
    @Autowired
    private ConsumerTokenServices consumerTokenServices;

    /**
     * InMemoryUtil 的密码和密钥都是 BCrypt
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        // Stored passwords and client secrets must be BCrypt hashes; a plain-text stored value
        // never matches.
        return new BCryptPasswordEncoder();
    }

    /**
     * Exposes the form-login AuthenticationManager as a bean so AuthorizationServerConfig can
     * autowire it, which the password grant needs.
     */
    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // requestMatchers limits this chain to the login page, form login processing, logout and
        // /oauth/authorize; all other requests fall through to later chains such as the resource
        // server's. Inside this chain everything needs a logged-in user, except the login and
        // logout URLs, which are permitted.
        http.requestMatchers().antMatchers(SysConstant.DEFAULT_LOGIN_PAGE_URL, SysConstant.DEFAULT_LOGIN_PROCESSING_URL_FORM, "/logout", "/oauth/authorize")
                .and().authorizeRequests().anyRequest().authenticated()
                .and().formLogin().loginPage(SysConstant.DEFAULT_LOGIN_PAGE_URL)
                .loginProcessingUrl(SysConstant.DEFAULT_LOGIN_PROCESSING_URL_FORM).successHandler(successLoginHandler).permitAll()
                .and().logout().logoutSuccessHandler(new SuccessLogoutHandler(null, consumerTokenServices)).permitAll()
                // 登录页是静态页面,不带 csrf token
                .and().csrf().disable();
    }
}
