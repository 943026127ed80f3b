/*
 * Builds in-memory login data: a user details service with two users, and registrations for two
 * OAuth2 clients. Both users share one BCrypt hash of the same raw password, and both clients
 * share one encoded secret. client_1 may only use the client-credentials and refresh-token grants.
 * client_2 may use the password and refresh-token grants. Both clients are bound to the same
 * resource id and scope.
 */
package com.teltenex.oauth.util;

import org.springframework.context.annotation.Bean;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

public class InMemoryUtil {

    /** 资源id */
    private static final String DEMO_RESOURCE_ID = "test";

    /**
     * 认证服务
     */
    @Bean
    public UserDetailsService userDetailsService()
    {
        InMemoryUserDetailsManager inMemoryUserDetailsManager = new InMemoryUserDetailsManager();
        // Encoded once and reused for both users. BCrypt salts each encode call, so the hash
        // differs between startups but still verifies the same raw password.
        String pwd = new BCryptPasswordEncoder().encode("123456");
        inMemoryUserDetailsManager.createUser(User.withUsername("zhangsan").password(pwd).authorities("USER").build());
        inMemoryUserDetailsManager.createUser(User.withUsername("lisi").password(pwd).authorities("USER").build());
        return inMemoryUserDetailsManager;
    }

    /**
     * 客户端在内存中
     * @param clients ClientDetailsServiceConfigurer
     * @throws Exception 异常
     */
    public static void clientInMemory(ClientDetailsServiceConfigurer clients) throws Exception {
        // 密码
        String secret = new BCryptPasswordEncoder().encode("123456");
        // The secret is stored BCrypt-encoded, so the client secret check needs a BCrypt-capable
        // password encoder to match. Each .and() returns to the builder so the next withClient
        // adds a separate entry.
        clients
                .inMemory()

                .withClient("client_1")
                .resourceIds(DEMO_RESOURCE_ID)
                .authorizedGrantTypes("client_credentials", "refresh_token")
                .scopes("select")
                .authorities("client")
                .secret(secret)
             .and()

                .withClient("client_2")
                .resourceIds(DEMO_RESOURCE_ID)
                .authorizedGrantTypes("password", "refresh_token")
                .scopes("select")
                .authorities("client")
                .secret(secret);
    }

}
