/*
 * Keeps Quartz in step with stored schedule jobs, using one JobDetail and one cron trigger per job
 * id. Every JobDetail runs ScheduleEventJob and carries the whole SysScheduleJobDto in its
 * JobDataMap. On each fire, that job publishes a ScheduleJobEvent holding the dto. Create and
 * update first resume or pause the job's trigger group according to its status, and only then
 * store the trigger. Any SchedulerException from these calls is rethrown wrapped in
 * CustomException.
 */
package top.doudou.common.quartz.config;

import java.util.Collections;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;
import top.doudou.common.quartz.enums.ScheduleStatus;
import top.doudou.common.quartz.event.ScheduleJobEvent;
import top.doudou.common.tool.exception.CustomException;

/**
 * 定时任务管理,把任务同步到Quartz的Scheduler中;每次触发都发布ScheduleJobEvent,由SysJobListener执行
 */
@Component
public class ScheduleManager {

    private static final String JOB_NAME_PREFIX = "TASK_";

    /**
     * JobDataMap中任务的键
     */
    private static final String JOB_PARAM_KEY = "SCHEDULE_JOB";

    private final Scheduler scheduler;

    public ScheduleManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * 获取任务的触发器,不存在时返回null
     */
    public CronTrigger getCronTrigger(SysScheduleJobDto scheduleJob) {
        try {
            // Triggers under this key are built by buildTrigger, which is why the cast holds. An
            // unknown id gives null rather than an exception.
            return (CronTrigger) scheduler.getTrigger(getTriggerKey(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    /**
     * 创建定时任务,状态不是正常时触发器以暂停状态存入
     */
    public void createScheduleJob(SysScheduleJobDto scheduleJob) {
        // The job key is TASK_<id> in Quartz's default group. The dto is stored whole, so each
        // fire publishes this stored copy.
        JobDetail jobDetail = JobBuilder.newJob(ScheduleEventJob.class).withIdentity(getJobKey(scheduleJob))
                .usingJobData(new JobDataMap(Collections.singletonMap(JOB_PARAM_KEY, scheduleJob))).build();
        try {
            // This must come before scheduleJob, because Quartz stores a new trigger as paused
            // only if its group is already paused.
            pauseUnlessNormal(scheduleJob);
            scheduler.scheduleJob(jobDetail, buildTrigger(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    /**
     * 按新的cron表达式与参数更新任务,状态不是正常时触发器以暂停状态存入
     */
    public void updateScheduleJob(SysScheduleJobDto scheduleJob) {
        try {
            pauseUnlessNormal(scheduleJob);
            scheduler.rescheduleJob(getTriggerKey(scheduleJob), buildTrigger(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    /**
     * 从定时器中删除任务
     */
    public void deleteScheduleJob(SysScheduleJobDto scheduleJob) {
        try {
            // Quartz's deleteJob also removes the job's triggers, so the trigger group needs no
            // separate cleanup.
            scheduler.deleteJob(getJobKey(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    public void pauseJob(SysScheduleJobDto scheduleJob) {
        try {
            scheduler.pauseJob(getJobKey(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    public void resumeJob(SysScheduleJobDto scheduleJob) {
        try {
            scheduler.resumeJob(getJobKey(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    /**
     * 立即执行一次
     */
    public void run(SysScheduleJobDto scheduleJob) {
        try {
            // Fires the job once now with a separate one-off trigger. The event still carries the
            // dto stored in the JobDetail.
            scheduler.triggerJob(getJobKey(scheduleJob));
        } catch (SchedulerException e) {
            throw new CustomException(e);
        }
    }

    /**
     * 每个任务的触发器自成一组:存入触发器之前按状态暂停或恢复该组,暂停组中存入的触发器在触发前就是暂停的
     */
    private void pauseUnlessNormal(SysScheduleJobDto scheduleJob) throws SchedulerException {
        GroupMatcher<TriggerKey> group = GroupMatcher.triggerGroupEquals(getTriggerKey(scheduleJob).getGroup());
        // A status equal to NORMAL's type resumes the group; paused, stopped and any other value
        // pause it.
        if (ScheduleStatus.NORMAL.getType().equals(scheduleJob.getStatus())) {
            scheduler.resumeTriggers(group);
        } else {
            scheduler.pauseTriggers(group);
        }
    }

    private CronTrigger buildTrigger(SysScheduleJobDto scheduleJob) {
        // With do-nothing misfire handling, fires missed while the trigger was paused or the
        // scheduler was down are skipped until the next cron time. An invalid expression throws a
        // RuntimeException from cronSchedule, not a SchedulerException.
        CronScheduleBuilder cron = CronScheduleBuilder.cronSchedule(scheduleJob.getCronExpression())
                .withMisfireHandlingInstructionDoNothing();
        return TriggerBuilder.newTrigger().withIdentity(getTriggerKey(scheduleJob)).withSchedule(cron).build();
    }

    private JobKey getJobKey(SysScheduleJobDto scheduleJob) {
        return JobKey.jobKey(JOB_NAME_PREFIX + scheduleJob.getId());
    }

    private TriggerKey getTriggerKey(SysScheduleJobDto scheduleJob) {
        // For id 7, the trigger is TASK_7 in group TASK_7, so each job has a trigger group of its
        // own.
        return TriggerKey.triggerKey(JOB_NAME_PREFIX + scheduleJob.getId(), JOB_NAME_PREFIX + scheduleJob.getId());
    }

    /**
     * Quartz触发时执行的Job:发布带有该任务的ScheduleJobEvent
     */
    public static class ScheduleEventJob implements Job {

        /**
         * This field is filled only when Quartz creates the job through a factory that applies
         * Spring autowiring; an instance built with plain new leaves it null.
         */
        @Autowired
        private ApplicationEventPublisher publisher;

        @Override
        public void execute(JobExecutionContext context) {
            // The merged map combines JobDetail and trigger data, so both cron fires and manual
            // run() fires find the dto.
            publisher.publishEvent(new ScheduleJobEvent((SysScheduleJobDto) context.getMergedJobDataMap().get(JOB_PARAM_KEY)));
        }
    }
}
