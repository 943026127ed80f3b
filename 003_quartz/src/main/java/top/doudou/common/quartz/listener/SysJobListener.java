/*
 * Runs a scheduled job when a ScheduleJobEvent is published and records the outcome. The listener
 * reloads the job by id through SysScheduleJobService and invokes its bean method through
 * SpringBeanTaskUtil. It times the call and saves a log entry through SysScheduleJobLogService
 * whether the call returned or threw.
 */
package top.doudou.common.quartz.listener;

import cn.hutool.core.date.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

import top.doudou.base.convert.ConvertBeanUtils;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogAddDto;
import top.doudou.common.quartz.event.ScheduleJobEvent;
import top.doudou.common.quartz.service.SysScheduleJobLogService;
import top.doudou.common.quartz.service.SysScheduleJobService;
import top.doudou.common.quartz.util.SpringBeanTaskUtil;

/**
 * 描述：任务执行状态监听类
 */
@Component
@EnableAsync
public class SysJobListener {
	private static final Logger log = LoggerFactory.getLogger(SysJobListener.class);

	private final SysScheduleJobLogService sysScheduleJobLogService;

	@Async
	@EventListener(ScheduleJobEvent.class)
	public void scheduleJobEventListener(final ScheduleJobEvent event) {
		SysScheduleJobDto eventJob = event.getScheduleJob();
		// Only the id is taken from the event; bean, method and params come from the stored job,
		// so the log matches the current record.
		SysScheduleJobDto scheduleJob = sysScheduleJobService.findByPrimaryId(eventJob.getId());

		// 任务日志记录
		SysScheduleJobLogAddDto jobLog = new SysScheduleJobLogAddDto();
		jobLog.setJobId(scheduleJob.getId());
		jobLog.setBean(scheduleJob.getBean());
		jobLog.setMethod(scheduleJob.getMethod());
		jobLog.setParams(scheduleJob.getParams());

		// 任务开始时间
		long startTime = SystemClock.now();
		StringBuilder sb = new StringBuilder();
		sb.append("任务准备执行，任务ID：" + scheduleJob.getId()).
		append("  bean：" + scheduleJob.getBean()).
		append("  method：" + scheduleJob.getMethod());
		try {
			// 执行任务
			SpringBeanTaskUtil.invokeMethod(ConvertBeanUtils.copyProperties(scheduleJob, SysScheduleJobDto.class));
			// Status 1 marks success and 0 marks failure; a null exception message leaves the
			// error field null.
			jobLog.setStatus(1);
			sb.append("  执行成功");
		} catch (Exception e) {
			jobLog.setStatus(0);
			sb.append("  失败的信息为：" + e.getMessage());
			jobLog.setError(e.getMessage());
		} finally {
			// 任务结束时间
			long times = SystemClock.now() - startTime;
			// Elapsed milliseconds, e.g. start 1000 and end 1250 give 250, narrowed to int;
			// running this in finally gives both outcomes a timed, saved log.
			jobLog.setTime((int) times);
			sb.append("  总耗时：").append(times).append("毫秒");
			log.info(sb.toString());
			// 保存日志
			sysScheduleJobLogService.save(jobLog);
		}
	}


	private final SysScheduleJobService sysScheduleJobService;

	public SysJobListener(SysScheduleJobLogService sysScheduleJobLogService, SysScheduleJobService sysScheduleJobService) {
		this.sysScheduleJobLogService = sysScheduleJobLogService;
		this.sysScheduleJobService = sysScheduleJobService;
	}
}
