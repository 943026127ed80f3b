package top.doudou.common.aop.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.doudou.common.aop.log.collector.LogCollector;
import top.doudou.common.aop.log.collector.PrintCollector;

/**
 * <p>
 * Aop 日志记录注解
 * 切入到被注释的方法上，实现日志的打印
 * </p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AopLog {

	/**
	 * 仅在发生异常时记录日志
	 */
	boolean logOnErr() default false;

	/**
	 * 模块名称
	 */
	String module() default "";

	/**
	 * 日志事件
	 */
	String type() default "";

	/**
	 * 日志名称 -- 一般是接口或方法的功能描述
	 */
	String name() default "";

	/**
	 * 接口名称 -- 一般是接口的缩写，调用接口的场景
	 */
	String interfaceName() default "";


	/**
	 * 需要打印的Header信息
	 */
	String[] headers() default {"Content-Type"};

	/**
	 * 是否启用日志记录
	 */
	boolean enable() default true;

	/**
	 * 是否打印参数
	 */
	boolean args() default true;

	/**
	 * 是否打印响应消息体
	 */
	boolean respBody() default true;

	/**
	 * 仅在发生异常时打印堆栈，减小日志大小
	 */
	boolean stackTraceOnErr() default false;

	/**
	 * 是否异步记录日志<br>
	 * 建议同步方法使用异步日志，减小日志部分影响主流程的执行<br>
	 */
	boolean asyncMode() default true;


	/**
	 * 日志收集器
	 */
	Class<? extends LogCollector> collector() default PrintCollector.class;
}
