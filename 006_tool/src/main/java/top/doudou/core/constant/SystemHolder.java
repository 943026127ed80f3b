/*
 * Records the web server's port in a static field once Spring reports that the server has started.
 */
package top.doudou.core.constant;

import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 系统信息,web服务启动后记录端口
 */
@Component
public class SystemHolder implements ApplicationListener<WebServerInitializedEvent> {

    /**
     * Null until the event fires, so code that runs earlier in startup sees no port.
     */
    public static Integer port;

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        port = event.getWebServer().getPort();
    }
}
