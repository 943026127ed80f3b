/*
 * At startup, stores the application context in a static holder and logs the service URL built
 * from the local IP, the port and the context path, plus a document URL when the custom swagger
 * property is true. The holder is set when the runner bean is created, before the runner executes,
 * so the property lookups inside the lambda can use it.
 */
package top.doudou.common.tool.config;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

import top.doudou.common.tool.constant.PropertiesConstant;
import top.doudou.base.util.IpHelper;
import top.doudou.core.constant.SystemHolder;
import top.doudou.core.spring.SpringContextHolder;

@Configuration
public class InitializationBean {

    private static final Logger log = LoggerFactory.getLogger(InitializationBean.class);

    public static final String HTTP_PREFIX = "http://";

    @Autowired
    private ApplicationContext context;

    /**
     * 初始化执行项
     *
     * @return ApplicationRunner
     */
    @Bean
    public ApplicationRunner applicationRunner() {
        //设置SpringBoot上下文持有容器
        SpringContextHolder.setContext(context);
        return applicationArguments -> {
            // Falls back to 8080 when SystemHolder.port was never set, and the value is used only
            // in the log lines below.
            Integer port = SystemHolder.port;
            String contextPath = SpringContextHolder.getProperty(PropertiesConstant.CONTEXT_PATH);
            if (null == port) {
                port = 8080;
            }
            // A missing or empty context path becomes "", so the URL ends right after the port.
            if (ObjectUtils.isEmpty(contextPath)) {
                contextPath = "";
            }
            Environment environment = context.getEnvironment();
            // Several active profiles join as comma-separated text, e.g. dev,local, while no
            // active profile gives an empty string that is logged as default.
            String activeProfiles = StringUtils.arrayToCommaDelimitedString(environment.getActiveProfiles());
            log.info(" service started successfully --->  environment variable：{}    url：{}:{}{}",
                    ObjectUtils.isEmpty(activeProfiles) ? "default" : activeProfiles,
                    HTTP_PREFIX + IpHelper.getLocalIp(), port, contextPath);
            // 判断是否启用swagger，如果启动了，打印一行swagger地址
            final Boolean swagger = SpringContextHolder.getProperty(PropertiesConstant.CUSTOM_SWAGGER, Boolean.class);
            // A missing property yields null, and checking it first keeps the unboxing from
            // throwing.
            if (null != swagger && swagger) {
                log.info("swagger url：" + HTTP_PREFIX + IpHelper.getLocalIp() + ":" + port + contextPath + "/doc.html");
            }
        };
    }
}
