/*
 * Declares the pointcut for this RequestLogBaseAspect subclass: any type under top.doudou or its
 * subpackages whose name ends in Controller; services and other types are not matched.
 */
package top.doudou.app.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

import top.doudou.common.aop.aspect.RequestLogBaseAspect;

/**
 * 程序的请求日志切面,切入 top.doudou 下全部的 Controller
 */
@Aspect
@Component
public class RequestLogAspect extends RequestLogBaseAspect {

    @Pointcut("within(top.doudou..*Controller)")
    public void logPrintPointCut() {
    }
}
