/*
 * Starts the Spring Boot application with AOP logging enabled; scanning top.doudou lets beans from
 * every module be found, not only those in this package.
 */
package top.doudou.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import top.doudou.common.aop.log.EnableAopLog;

/**
 * 程序的启动类,扫描 top.doudou 下的全部模块
 */
@EnableAopLog
@SpringBootApplication(scanBasePackages = "top.doudou")
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
