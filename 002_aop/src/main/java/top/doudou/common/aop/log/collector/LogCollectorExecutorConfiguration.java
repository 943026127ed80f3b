/*
 * Supplies the executor that Spring's @Async uses, including for
 * LogCollectorExecutor.asyncExecute. The pool is built from the ExecutorProperties values for
 * size, queue, keep-alive, thread name prefix and rejection handling.
 */
package top.doudou.common.aop.log.collector;

import java.util.concurrent.Executor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import top.doudou.common.tool.config.entity.ExecutorProperties;

/**
 * <p>
 * 异步收集日志的线程池,按 executor 配置创建。
 * 线程池不注册为 bean,否则 SpringBoot 不再创建默认的 taskExecutor
 * </p>
 */
@Configuration
@EnableAsync
public class LogCollectorExecutorConfiguration implements AsyncConfigurer {

	@Autowired
	private ExecutorProperties executorProperties;

	@Override
	public Executor getAsyncExecutor() {
		// With core 2, max 8 and capacity 100, the pool runs 2 threads until 100 tasks are queued,
		// then grows to 8 threads, then hands further tasks to the rejection handler.
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(executorProperties.getCorePoolSize());
		executor.setMaxPoolSize(executorProperties.getMaxPoolSize());
		executor.setQueueCapacity(executorProperties.getCapacity());
		executor.setKeepAliveSeconds(executorProperties.getKeepAliveSecond());
		executor.setAllowCoreThreadTimeOut(executorProperties.isAllowCoreThreadTimeOut());
		executor.setThreadNamePrefix(executorProperties.getThreadNamePrefix());
		executor.setRejectedExecutionHandler(executorProperties.getRejectHandler().getRejectedExecutionHandler());
		// 不是 bean,容器关闭时不会销毁,用守护线程
		executor.setDaemon(true);
		// No container runs this object's lifecycle callback, so initialize() must be called here;
		// without it the pool is never created and any submitted task fails.
		executor.initialize();
		return executor;
	}
}
