package top.doudou.app.security;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;

import top.doudou.common.oauth2.config.FastResourceServerConfiguration;

/**
 * 资源服务器: 除 /code/** 外都要 token (token 端点由认证服务器处理,不经过这里)
 */
@Configuration
@EnableResourceServer
public class ResourceServerConfig extends FastResourceServerConfiguration {

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) {
        // The parent runs first, so the resource id set next wins; a token whose client lists
        // resource ids without test is then refused.
        super.configure(resources);
        // InMemoryUtil 的客户端的资源id
        resources.resourceId("test");
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        http.authorizeRequests().antMatchers("/code/**").permitAll().anyRequest().authenticated()
                // 带 token 的请求不经 session 登录,保留其 session id (验证码按它存取)
                .and().sessionManagement().sessionFixation().none();
    }
}
