/*
 * A log record for one request. The constructor fixes the executor, URI, method and parameters.
 * Duration and error message are set later and appear in format() only when they are non-null.
 */
package top.doudou.common.aop.aspect.entity;

import cn.hutool.core.date.DateUtil;

import lombok.Data;

/**
 * <p>
 * 一次请求的日志对象,写入请求、超时、错误日志文件
 * </p>
 *
 */
@Data
public class RequestDto {

	/**
	 * 执行的方法(类名.方法名)
	 */
	private String executor;

	private String uri;

	private String method;

	/**
	 * 请求参数
	 */
	private String params;

	/**
	 * 请求时长(毫秒)
	 */
	private Long requestTime;

	private String errorMsg;

	private Exception exception;

	public RequestDto(String executor, String uri, String method, String params) {
		this.executor = executor;
		this.uri = uri;
		this.method = method;
		this.params = params;
	}

	/**
	 * 日志文件中的一行,时长和错误消息有值时才写
	 *
	 * @return 日志内容
	 */
	public String format() {
		// For a GET to /user/1 that took 35 ms and had no error, this gives "<now>  GET  /user/1
		// <executor>  parameter:<params>  request time:35 ms".
		return DateUtil.now() + "  " + method + "  " + uri + "  " + executor + "  parameter:" + params
				+ (null == requestTime ? "" : "  request time:" + requestTime + " ms")
				+ (null == errorMsg ? "" : "  error:" + errorMsg);
	}
}
