/*
 * Declares the pointcut for this CacheBaseAspect subclass: any type under top.doudou or its
 * subpackages whose name ends in Controller, such as top.doudou.app.web.UserController.
 */
package top.doudou.app.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

import top.doudou.common.aop.aspect.CacheBaseAspect;

/**
 * 程序的接口数据缓存切面,切入 top.doudou 下全部的 Controller,缓存的接口见 custom.aspect.cache
 */
@Aspect
@Component
public class CacheAspect extends CacheBaseAspect {

    @Pointcut("within(top.doudou..*Controller)")
    public void pointCut() {
    }
}
