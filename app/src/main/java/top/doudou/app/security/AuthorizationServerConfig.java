/*
 * Sets up the OAuth2 authorization server: clients come from InMemoryUtil, tokens are stored in
 * Redis and enhanced by CustomTokenEnhancer. The token endpoint accepts the standard grants plus
 * two custom ones, the app-code grant and the resource-owner user-id grant. The Redis store and
 * the enhancer are shared by the endpoint's own token services and by the DefaultTokenServices
 * built for the custom granters. A token issued by any grant is therefore stored and enhanced the
 * same way.
 */
package top.doudou.app.security;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.CompositeTokenGranter;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;

import com.teltenex.oauth.util.InMemoryUtil;

import top.doudou.common.oauth2.exception.SimpleWebResponseExceptionTranslator;
import top.doudou.common.oauth2.handler.AutoUserApprovalHandler;
import top.doudou.common.oauth2.request.SimpleOAuth2RequestFactory;
import top.doudou.common.oauth2.token.AppCodeTokenGranter;
import top.doudou.common.oauth2.token.CustomTokenEnhancer;
import top.doudou.common.oauth2.token.ResourceOwnerUserIdTokenGranter;

/**
 * 认证服务器: InMemoryUtil 的客户端,token 存在 redis 中
 */
@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private ClientDetailsService clientDetailsService;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    private AppUserService appUserService;

    @Bean
    public CustomTokenEnhancer customTokenEnhancer() {
        return new CustomTokenEnhancer();
    }

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) {
        // Lets clients send client_id and client_secret as form parameters to the token endpoint,
        // not only through HTTP Basic.
        security.allowFormAuthenticationForClients();
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        InMemoryUtil.clientInMemory(clients);
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
        // One store instance serves both the endpoints and grantTokenServices, so tokens from the
        // custom grants are kept in the same Redis store as the rest.
        TokenStore tokenStore = new RedisTokenStore(redisConnectionFactory);
        SimpleOAuth2RequestFactory requestFactory = new SimpleOAuth2RequestFactory(clientDetailsService);
        // 两个自定义授权的 token 同样经 CustomTokenEnhancer 增强
        DefaultTokenServices grantTokenServices = new DefaultTokenServices();
        grantTokenServices.setTokenStore(tokenStore);
        grantTokenServices.setTokenEnhancer(customTokenEnhancer());
        // The chained settings are applied before the tokenGranter argument is evaluated.
        // CompositeTokenGranter asks the default granters first and returns the first non-null
        // token, then tries the two custom granters in order.
        endpoints.tokenStore(tokenStore)
                .tokenEnhancer(customTokenEnhancer())
                .authenticationManager(authenticationManager)
                // 刷新 token 时按用户名重新加载用户
                .userDetailsService(appUserService)
                .requestFactory(requestFactory)
                .exceptionTranslator(new SimpleWebResponseExceptionTranslator())
                .userApprovalHandler(new AutoUserApprovalHandler())
                .tokenGranter(new CompositeTokenGranter(Arrays.asList(endpoints.getTokenGranter(),
                        new AppCodeTokenGranter(grantTokenServices, clientDetailsService, requestFactory, appUserService, appUserService),
                        new ResourceOwnerUserIdTokenGranter(grantTokenServices, clientDetailsService, requestFactory, appUserService, appUserService))));
    }
}
