package top.doudou.common.aop.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import top.doudou.common.aop.log.collector.LogCollectorExecutor;
import top.doudou.common.aop.log.collector.LogCollectorExecutorConfiguration;
import top.doudou.common.aop.log.collector.PrintCollector;

/**
 * <p>
 * 日志切面 和 aop收集到的日志对象采集器配置
 * </p>
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({AopLogProcessor.class,
		LogDataAspect.class,
		LogCollectorExecutor.class,
		LogCollectorExecutorConfiguration.class,
		AopLogProperties.class,
		PrintCollector.class
})
public @interface EnableAopLog {

}
