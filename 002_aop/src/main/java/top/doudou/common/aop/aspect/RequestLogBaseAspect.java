/*
 * Logs each matched request and queues file writes for it. The before advice creates a trace id
 * and logs the URL, the handler, the Swagger description and the parameters. It stores the start
 * time and the id as request attributes and a RequestDto in a thread-local. The after-returning
 * advice logs the response and clears the trace id. The after-throwing advice logs the error and
 * queues an error-file write. The after advice computes the elapsed time, removes the DTO, and
 * queues the request-log write, plus an overtime-log write when the time reaches the configured
 * timeout.
 */
package top.doudou.common.aop.aspect;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.StringJoiner;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.task.TaskExecutor;

import top.doudou.base.util.ServletUtils;
import top.doudou.common.aop.aspect.entity.RequestDto;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.core.global.GlobalTheadLocalUtil;
import top.doudou.core.properties.CustomLogProperties;
import top.doudou.core.util.file.WriteLogToFile;

/**
 * <p>
 * 统一请求日志类，简单的打印请求、响应、异常日志,以及业务处理的耗时时长
 * </p>
 *
 */
@EnableConfigurationProperties(CustomLogProperties.class)
public class RequestLogBaseAspect {

	private static final Logger log = LoggerFactory.getLogger(RequestLogBaseAspect.class);

	/**
	 * 每次请求产生的日志对象就放到这个里面
	 */
	private static ThreadLocal<RequestDto> threadLocal = new InheritableThreadLocal<>();


	/**
	 * File writes run on this executor, so the request thread does not do the file output.
	 */
	@Qualifier("taskExecutor")
	@Autowired
	private TaskExecutor taskExecutor;

	/**
	 * Supplies the timeout threshold, the log file names and paths, and the switch that turns file
	 * writing on or off.
	 */
	@Autowired
	private CustomLogProperties customLogProperties;

	//-------------------------- 切面方法 ----------------------------------

	/**
	 * 前置增强(准备处理)<br>
	 * 手动获取request对象，然后将需要的属性放入ThreadLocal中
	 *
	 * @param jp 切面对象
	 */
	@Before(value = "logPrintPointCut()")
	public void beforeLogPoints(JoinPoint jp) {
		// 生成日志id
		String uuid = GlobalTheadLocalUtil.getTraceId(true);
		HttpServletRequest request = ServletUtils.getRequest();

		log.info("[{}]  --------------< start >--------------", uuid);
		// 获取请求url
		String requestURI = request.getRequestURI();
		// When both the domainName header and the URI are non-blank, the shown URL is the two
		// joined by two spaces, e.g. "shop  /order/list". Otherwise the full request URL is shown.
		String domainName = request.getHeader("domainName");
		String realUrl = "";
		if (StringUtils.isNotBlank(domainName) && StringUtils.isNotBlank(requestURI)) {
			realUrl = domainName + "  " + requestURI;
		} else {
			realUrl = request.getRequestURL().toString();
		}
		String requestMethod = request.getMethod();
		String requestExecutor = jp.getSignature().getDeclaringTypeName() + "." + jp.getSignature().getName();
		log.info("[{}]  -Url: {}  {}  {}", uuid, requestMethod, realUrl, requestExecutor);
		log.info("[{}]  -Url info：{}", uuid, getMethodName(jp));

		// 获取请求所有参数(未处理)
		String requestDataStr = AspectUtils.getParametersToStr(jp);
		log.info("[{}]  -Parameter：{}", uuid, requestDataStr);

		// 记录请求开始时间
		request.setAttribute("request-startTime", System.currentTimeMillis());
		// afterLogPoints reads these two attributes back to compute the duration and tag its end
		// line.
		request.setAttribute("request-uuid", uuid);

		// Later advices fill in this DTO and write it: the request time in afterLogPoints, the
		// error in afterThrowingLogPoints.
		RequestDto requestDto = new RequestDto(requestExecutor, requestURI, requestMethod, requestDataStr);
		// 放入 ThreadLocal 中
		threadLocal.set(requestDto);
	}


	/**
	 * 获取方法得名称及注释
	 *
	 * @param joinPoint AOP 切面的对象
	 * @return 方法名称
	 */
	private String getMethodName(JoinPoint joinPoint) {
		// Joins the class's first Api tag and the method's ApiOperation value with three spaces.
		// If neither is found, the text falls back to "undefined method name".
		StringJoiner description = new StringJoiner("   ", "", "");
		try {
			String targetName = joinPoint.getTarget().getClass().getName();
			String methodName = joinPoint.getSignature().getName();
			Object[] arguments = joinPoint.getArgs();
			// If this lookup fails, the error is logged and the method returns whatever was
			// gathered, which at that point is the fallback text.
			Class targetClass = Class.forName(targetName);

			// 取类上 Api 注解的第一个 tag 作为类的用途说明
			Annotation apiAnnotation = targetClass.getAnnotation(Api.class);
			if (apiAnnotation != null) {
				String[] tags = ((Api) apiAnnotation).tags();
				if (tags.length > 0) {
					description.add(tags[0]);
				}
			}

			Method[] methods = targetClass.getMethods();

			// Methods are matched by name and parameter count only. Among overloads with the same
			// count, the first one in getMethods order with a non-blank ApiOperation value wins.
			for (Method method : methods) {
				if (method.getName().equals(methodName)) {
					Class[] parameterTypes = method.getParameterTypes();
					if (parameterTypes.length == arguments.length) {
						ApiOperation annotation = method.getAnnotation(ApiOperation.class);
						if (null != annotation) {
							String value = annotation.value();
							if (StringUtils.isNotBlank(value)) {
								description.add(value);
								break;
							}
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			log.error(ExceptionUtils.toString(e));
		}
		return description.toString().length() == 0 ? "undefined method name" : description.toString();
	}


	/**
	 * 后置增强(收尾处理)
	 */
	@After(value = "logPrintPointCut()")
	public void afterLogPoints() {
		// The trace id falls back to "" when the attribute is missing, and the start time falls
		// back to 0.
		HttpServletRequest request = ServletUtils.getRequest();
		// 获取日志id
		String uuid = Optional.ofNullable(request.getAttribute("request-uuid")).map(Object::toString).orElse("");
		// 获取开始时间
		Long startTime = Optional.ofNullable(request.getAttribute("request-startTime")).map(start -> Long.parseLong(start.toString())).orElse(0L);

		// 请求时长
		Long requestTime = (System.currentTimeMillis() - startTime);

		// For example, a start of 1000 and a current time of 1250 give 250 ms. A missing start
		// attribute makes this the current epoch time.
		log.info("[{}]  -End：[request time：{} ms]", uuid, requestTime);

		// 获取缓存的数据，用完后立即删除，省得容器泄漏
		RequestDto requestDto = threadLocal.get();
		// 移除所有缓存数据
		threadLocal.remove();
		// 写入请求日志，超时时额外写入超时日志
		taskExecutor.execute(() -> {
			// Nothing is written when the request thread held no DTO.
			if (null != requestDto) {
				// The DTO was read and removed on the request thread and is captured by this task,
				// since the executor thread has its own thread-local. A time equal to the timeout,
				// e.g. 3000 ms against 3000, counts as overtime and goes to both files.
				requestDto.setRequestTime(requestTime);
				// 超时日志是否打印
				if (requestTime >= customLogProperties.getTimeOut()) {
					this.writeLogToFile(requestDto, customLogProperties.getFilePath(customLogProperties.getOvertimeLogName()));
				}
				// 请求日志是否打印
				this.writeLogToFile(requestDto, customLogProperties.getFilePath(customLogProperties.getRequestLogName()));
			}
		});
	}

	/**
	 * 打印请求结果
	 *
	 * @param result 响应结果
	 */
	@AfterReturning(pointcut = "logPrintPointCut()", returning = "result")
	public void afterReturningLogPoints(Object result) {
		String uuid = GlobalTheadLocalUtil.getTraceId(false);
		// A null result, which includes void methods, gets a fixed message. A result whose
		// toString is at most 500 characters is logged in full. Longer results are replaced by a
		// notice, though toString is still computed to measure them.
		if (null == result) {
			// 结果为 null 或方法没有返回值
			log.info("[{}]  -Respond：{}", uuid, "响应数据为 null 或者方法的返回值为 void");
		} else if (result.toString().length() <= 500) {
			log.info("[{}]  -Respond：{}", uuid, result);
		} else {
			log.info("[{}]  -Respond：{}", uuid, "响应数据长度大于500,暂不打印响应数据");
		}
		log.info("[{}]  --------------<  end  >--------------", uuid);
		// The trace id is cleared here so the next work on this thread does not see it; the DTO is
		// removed by the @After advice, which runs after this one.
		GlobalTheadLocalUtil.clear();
	}


	/**
	 * 处理AOP的连接点异常日志，写入错误日志文件
	 *
	 * @param e 错误对象
	 */
	@AfterThrowing(value = "logPrintPointCut()", throwing = "e")
	public void afterThrowingLogPoints(Exception e) {
		// Only Exception subtypes bind here, so an Error does not reach this advice.
		String uuid = GlobalTheadLocalUtil.getTraceId(false);
		// The id is already in the local variable, so clearing it first does not affect the log
		// lines below.
		GlobalTheadLocalUtil.clear();
		log.info("[{}]  -Error：{}", uuid, e.getMessage());
		log.info("[{}]  --------------<  end  >--------------", uuid);

		// 获取缓存的数据，由后置增强删除
		RequestDto requestDto = threadLocal.get();
		// 写入错误日志文件
		taskExecutor.execute(() -> {
			// The DTO is captured before the after advice removes it. The error message and
			// exception are set on the executor thread just before writing.
			if (null != requestDto) {
				// 写入错误日志
				requestDto.setErrorMsg(e.getMessage());
				requestDto.setException(e);
				this.writeLogToFile(requestDto, customLogProperties.getFilePath(customLogProperties.getErrorLogName()));
			}
		});
	}

	/**
	 * 写入指定的文件
	 *
	 * @param requestDto 请求对象
	 * @param fileName   文件名称
	 */
	private void writeLogToFile(RequestDto requestDto, String fileName) {

		// This switch gates all three files: request, overtime and error.
		if (customLogProperties.isLogRequest()) {
			// 打印
			WriteLogToFile.asyncLogToFile(fileName, requestDto.format(), requestDto.getException());
		}

	}


}
