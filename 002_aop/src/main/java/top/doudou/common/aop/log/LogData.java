/*
 * A mutable record of one @AopLog call, filled by AopLogProcessor and then passed to a
 * LogCollector.
 */
package top.doudou.common.aop.log;

import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * <p>
 * aop 收集到的日志对象
 * </p>
 */
@Data
public class LogData {

	/**
	 * 请求编码,同一次请求的日志编码相同
	 */
	private String reqCode;

	private Date logDate;

	private String httpMethod;

	/**
	 * 日志事件
	 */
	private String type;

	/**
	 * 接口名称
	 */
	private String interfaceName;

	private String reqUrl;

	/**
	 * 耗时(毫秒)
	 */
	private long costTime;

	/**
	 * This is a primitive, so it reads false until AopLogProcessor sets it true after the target
	 * returns normally.
	 */
	private boolean success;

	/**
	 * 参数
	 */
	private String args;

	private String clientIp;

	private String userAgent;

	/**
	 * 请求来源
	 */
	private String reqSource;

	/**
	 * 注解中指定的header
	 */
	private Map<String, String> headers;

	private String threadName;

	/**
	 * 响应消息体
	 */
	private Object respond;

	/**
	 * 异常时的错误消息或堆栈
	 */
	private String content;
}
