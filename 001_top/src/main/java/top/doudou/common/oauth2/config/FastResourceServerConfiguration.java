/*
 * Configures a resource server so that failures return custom responses: unauthenticated requests
 * go to the injected entry point, and requests lacking rights go to the access-denied handler. It
 * also registers a post-processor that runs on objects the configurer builds. On any
 * OAuth2AuthenticationEntryPoint it installs SimpleWebResponseExceptionTranslator, so the errors
 * that entry point renders carry the translated codes and messages.
 */
package top.doudou.common.oauth2.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint;

import top.doudou.common.oauth2.exception.CustomAccessDeniedHandler;
import top.doudou.common.oauth2.exception.SimpleWebResponseExceptionTranslator;
import top.doudou.common.oauth2.handler.AuthExceptionEntryPoint;

public class FastResourceServerConfiguration extends ResourceServerConfigurerAdapter {

    @Autowired
    private AuthExceptionEntryPoint authExceptionEntryPoint;
    @Autowired
    private CustomAccessDeniedHandler customAccessDeniedHandler;

    @Override
    @SuppressWarnings("unchecked")
    public void configure(ResourceServerSecurityConfigurer resources) {
        resources
                .authenticationEntryPoint(authExceptionEntryPoint)
                .accessDeniedHandler(customAccessDeniedHandler);
        // 增加后置处理器
        resources.addObjectPostProcessor(new ObjectPostProcessor<Object>() {
            @Override
            public Object postProcess(Object object) {
                // 自定义 oauth2 客户端 异常转换类
                if (object instanceof OAuth2AuthenticationEntryPoint) {
                    ((OAuth2AuthenticationEntryPoint) object).setExceptionTranslator(new SimpleWebResponseExceptionTranslator());
                }
                // Objects of other types pass through unchanged. The returned object is what gets
                // used, so returning null here would drop the built object.
                return object;
            }
        });
    }
}
