/*
 * Turns the arguments of an intercepted method into text for logging. Each argument is paired with
 * its declared parameter name and written as fastjson JSON.
 */
package top.doudou.common.aop.aspect;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 切面工具类
 * </p>
 *
 */
public class AspectUtils {

	/**
	 * 参数名对应参数值的json文本,请求、响应和上传文件参数不取
	 *
	 * @param joinPoint 切面对象
	 * @return 参数名 -> 参数值
	 */
	public static Map<String, String> getParameterStr(JoinPoint joinPoint) {
		String[] names = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
		Object[] args = joinPoint.getArgs();
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			// Servlet request, response and uploaded-file arguments are skipped here, so they are
			// never serialized and never appear in the map.
			if (args[i] instanceof ServletRequest || args[i] instanceof ServletResponse || args[i] instanceof MultipartFile) {
				continue;
			}
			map.put(names[i], JSON.toJSONString(args[i]));
		}
		return map;
	}

	/**
	 * 全部参数的文本,如 {id=1, name="a"}
	 *
	 * @param joinPoint 切面对象
	 * @return 参数文本
	 */
	public static String getParametersToStr(JoinPoint joinPoint) {
		// For f(Long id, HttpServletRequest req, String name) called with 1, req and "a", the
		// result is {id=1, name="a"}: strings keep their JSON quotes and the request is dropped.
		return getParameterStr(joinPoint).toString();
	}
}
