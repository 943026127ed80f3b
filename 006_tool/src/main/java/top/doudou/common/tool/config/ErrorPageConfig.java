/*
 * Registers error pages with Spring Boot's embedded server: the 404, 403 and 500 statuses map to
 * static HTML paths, and an uncaught IllegalArgumentException maps to a page of its own.
 */
package top.doudou.common.tool.config;

import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.boot.web.server.ErrorPageRegistry;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

/**
 * 自定义错误页面
 */
@Configuration
public class ErrorPageConfig implements ErrorPageRegistrar {

    /**
     * An exception page matches the thrown class and its subclasses, so NumberFormatException also
     * leads to /args.html.
     */
    @Override
    public void registerErrorPages(ErrorPageRegistry registry) {
        //404页面
        registry.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND, "/404.html"));
        //403页面
        registry.addErrorPages(new ErrorPage(HttpStatus.FORBIDDEN, "/403.html"));
        //其它错误
        registry.addErrorPages(new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR, "/500.html"));
        //参数跑出异常指向
        ErrorPage argsException = new ErrorPage(IllegalArgumentException.class, "/args.html");
        //将错误(此处是参数抛出的错误)返回到的页面添加进配置
        registry.addErrorPages(argsException);
    }

}
