package top.doudou.common.aop.log.collector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;

import top.doudou.common.aop.log.LogData;

/**
 * <p>
 * 用注解指定的收集器 bean 收集日志
 * </p>
 */
public class LogCollectorExecutor {

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * 在调用者的线程里收集
	 *
	 * @param collector 收集器
	 * @param data      日志数据
	 */
	public void execute(Class<? extends LogCollector> collector, LogData data) {
		applicationContext.getBean(collector).collect(data);
	}

	/**
	 * 在 LogCollectorExecutorConfiguration 的线程池里收集
	 *
	 * @param collector 收集器
	 * @param data      日志数据
	 */
	@Async
	public void asyncExecute(Class<? extends LogCollector> collector, LogData data) {
		execute(collector, data);
	}
}
