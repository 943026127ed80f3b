/*
 * Runs a method marked with @AopLog, times it and fills a LogData record built before the call. On
 * success it sets the success flag and, if the annotation asks for it, stores the return value. On
 * failure it stores the message or the full stack trace and rethrows the exception unchanged. The
 * finally block then passes the record to the collector class named on the annotation, either on
 * the caller's thread or through the async executor. Request details come from the current Spring
 * request context and stay empty outside a web request.
 */
package top.doudou.common.aop.log;

import cn.hutool.extra.servlet.ServletUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import top.doudou.common.aop.aspect.AspectUtils;
import top.doudou.common.aop.log.collector.LogCollectorExecutor;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.core.global.GlobalTheadLocalUtil;
import top.doudou.core.random.RandomUtils;

/**
 * <p>
 * 执行 @AopLog 注解的方法,按注解的开关组装日志对象并交给日志收集器
 * </p>
 */
public class AopLogProcessor {

	@Autowired
	private LogCollectorExecutor logCollectorExecutor;

	/**
	 * 执行方法并收集日志
	 *
	 * @param point  切面对象
	 * @param aopLog 注解
	 * @return 方法的返回值
	 * @throws Throwable 方法抛出的异常
	 */
	public Object proceed(ProceedingJoinPoint point, AopLog aopLog) throws Throwable {
		// A disabled annotation skips all logging, so no LogData is built for the call.
		if (!aopLog.enable()) {
			return point.proceed();
		}
		LogData data = createLogData(point, aopLog);
		long startTime = System.currentTimeMillis();
		try {
			Object result = point.proceed();
			data.setSuccess(true);
			if (aopLog.respBody()) {
				data.setRespond(result);
			}
			return result;
		} catch (Throwable e) {
			data.setContent(aopLog.stackTraceOnErr() ? ExceptionUtils.toString(e) : e.getMessage());
			throw e;
		} finally {
			// This runs whether proceed returned or threw. After a throw, success is still false
			// because the field defaults to false.
			data.setCostTime(System.currentTimeMillis() - startTime);
			// logOnErr 时只收集失败的调用
			if (!aopLog.logOnErr() || !data.isSuccess()) {
				if (aopLog.asyncMode()) {
					logCollectorExecutor.asyncExecute(aopLog.collector(), data);
				} else {
					logCollectorExecutor.execute(aopLog.collector(), data);
				}
			}
		}
	}

	/**
	 * 用当前请求和方法的参数组装日志对象,请求编码沿用本次请求的日志id,没有时生成一个
	 */
	private LogData createLogData(ProceedingJoinPoint point, AopLog aopLog) {
		LogData data = new LogData();
		String traceId = GlobalTheadLocalUtil.getTraceId(false);
		data.setReqCode(null != traceId ? traceId : RandomUtils.randomUUID(32));
		data.setLogDate(new Date());
		data.setType(aopLog.type());
		data.setInterfaceName(aopLog.interfaceName());
		data.setThreadName(Thread.currentThread().getName());
		if (aopLog.args()) {
			data.setArgs(AspectUtils.getParametersToStr(point));
		}
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// 不在请求中调用时没有请求信息
		if (null != attributes) {
			HttpServletRequest request = attributes.getRequest();
			data.setHttpMethod(request.getMethod());
			data.setReqUrl(request.getRequestURL().toString());
			data.setClientIp(ServletUtil.getClientIP(request));
			data.setUserAgent(request.getHeader("User-Agent"));
			Map<String, String> headers = new LinkedHashMap<>();
			// Only headers named on the annotation and present on the request are kept, in the
			// order the annotation lists them.
			for (String name : aopLog.headers()) {
				if (null != request.getHeader(name)) {
					headers.put(name, request.getHeader(name));
				}
			}
			data.setHeaders(headers);
		}
		return data;
	}
}
