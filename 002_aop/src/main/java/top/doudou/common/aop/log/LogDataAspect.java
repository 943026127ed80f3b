/*
 * A Spring AOP aspect that sends every method carrying @AopLog to AopLogProcessor, along with the
 * bound annotation.
 */
package top.doudou.common.aop.log;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * 切入 @AopLog 注解的方法,交给 AopLogProcessor 处理
 * </p>
 */
@Aspect
public class LogDataAspect {

	@Autowired
	private AopLogProcessor aopLogProcessor;

	/**
	 * The pointcut binds the annotation by parameter name, so "aopLog" here must match the name of
	 * the parameter below.
	 */
	@Around("@annotation(aopLog)")
	public Object around(ProceedingJoinPoint point, AopLog aopLog) throws Throwable {
		return aopLogProcessor.proceed(point, aopLog);
	}
}
