/*
 * Immutable event carrying a job DTO; SysJobListener reacts to it by running that job and logging
 * the result.
 */
package top.doudou.common.quartz.event;

import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;

/**
 * 任务调度事件
 *
 */
public class ScheduleJobEvent {
	private final SysScheduleJobDto scheduleJob;

	public SysScheduleJobDto getScheduleJob() {
		return scheduleJob;
	}

	/**
	 * 通过构造函数获取定时器的执行需要的属性
	 */
	public ScheduleJobEvent(final SysScheduleJobDto scheduleJob) {
		this.scheduleJob = scheduleJob;
	}
}
