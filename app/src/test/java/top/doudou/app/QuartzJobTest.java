/*
 * Runs the scheduled-job service end to end against the real database and Quartz scheduler. Jobs
 * saved through SysScheduleJobServiceImpl get cron triggers from ScheduleManager, call methods on
 * the Task bean registered under BEAN, and leave rows that are read back through
 * SysScheduleJobLogService. Task records every call in a shared list, so firings can also be seen
 * without the log table. clean runs before and after each test and removes every trigger, job row
 * and log row tied to BEAN, so no test sees another test's jobs. Timing checks poll with await
 * instead of assuming when a trigger will fire.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import top.doudou.base.page.PageInfo;
import top.doudou.common.quartz.config.ScheduleManager;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobUpdateDto;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogDto;
import top.doudou.common.quartz.service.SysScheduleJobLogService;
import top.doudou.common.quartz.service.impl.SysScheduleJobServiceImpl;
import top.doudou.common.tool.exception.CustomException;

/**
 * 003_quartz:数据库中的定时任务经 Quartz 触发 quartzTestTask 的方法并留下日志
 */
@SpringBootTest
@Import(QuartzJobTest.Task.class)
class QuartzJobTest {

    /**
     * Every job and log row created here carries this bean name, and clean filters on it, so rows
     * with other beans are left alone.
     */
    static final String BEAN = "quartzTestTask";
    /**
     * Quartz cron with a seconds field: fires once per second, so a running job logs well within
     * await's window.
     */
    static final String EVERY_SECOND = "* * * * * ?";
    /**
     * A single firing far in the future: the trigger exists and is NORMAL but never fires while
     * the tests run, so state can be checked without log rows appearing.
     */
    static final String NEVER = "0 0 0 1 1 ? 2099";

    @Component(BEAN)
    public static class Task {
        /**
         * Quartz worker threads add to this list while the test thread reads it, hence the
         * copy-on-write list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void tick() {
            calls.add("tick");
        }

        /**
         * Gets the params as the stored JSON text, e.g. {"n":1}, which the tests then look for in
         * calls.
         */
        public void echo(String params) {
            calls.add(params);
        }

        /**
         * The exception message becomes the log's error, so a job with n=2 is expected to log boom
         * {"n":2}.
         */
        public void fail(String params) {
            throw new IllegalStateException("boom " + params);
        }
    }

    @Autowired
    SysScheduleJobServiceImpl jobs;
    @Autowired
    SysScheduleJobLogService logs;
    @Autowired
    ScheduleManager manager;
    @Autowired
    Scheduler scheduler;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    Task task;

    @BeforeEach
    @AfterEach
    void clean() {
        // Triggers go first: deleting the rows first would lose the ids needed to find the Quartz
        // jobs, and those triggers would keep firing into the next test.
        jdbc.queryForList("select id from sys_schedule_job where bean = ?", Long.class, BEAN).forEach(id -> manager.deleteScheduleJob(dto(id)));
        jdbc.update("delete from sys_schedule_job where bean = ?", BEAN);
        // Matched by bean rather than job id, so logs from triggers that fired during the test are
        // removed as well.
        jdbc.update("delete from sys_schedule_job_log where bean = ?", BEAN);
    }

    /**
     * ScheduleManager lookups here need only the id, so a DTO holding just that is enough to
     * address a job's trigger.
     */
    static SysScheduleJobDto dto(Long id) {
        SysScheduleJobDto dto = new SysScheduleJobDto();
        dto.setId(id);
        return dto;
    }

    /**
     * The tests expect status 0 to schedule the job and status 1 to store it without running it. A
     * null n gives no params, and remark is the method plus n, e.g. echo1 or ticknull.
     */
    static SysScheduleJobAddDto job(String method, String cron, Integer status, Integer n) {
        SysScheduleJobAddDto add = new SysScheduleJobAddDto();
        add.setBean(BEAN);
        add.setMethod(method);
        add.setCronExpression(cron);
        add.setStatus(status);
        add.setParams(n == null ? null : Map.of("n", n));
        add.setRemark(method + n);
        return add;
    }

    static PageInfo page(int index, int size) {
        PageInfo page = new PageInfo();
        page.setPageIndex(index);
        page.setPageSize(size);
        return page;
    }

    /**
     * Meant for jobs that have a trigger; for jobs without one, the tests check that
     * getCronTrigger returns null.
     */
    TriggerState state(Long id) throws Exception {
        return scheduler.getTriggerState(manager.getCronTrigger(dto(id)).getKey());
    }

    List<SysScheduleJobLogDto> logsOf(Long jobId) {
        // First page of up to 100 rows, far more than the few runs any test produces.
        return logs.findByPageHelper(jobId, page(1, 100)).getRecords();
    }

    /**
     * Checks every 100 ms and fails once 8 seconds pass, which gives every-second triggers several
     * chances to fire.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("waited too long").isLessThan(end);
            Thread.sleep(100);
        }
    }

    @Test
    void saveSchedulesOnlyStatusZeroAndRejectsDuplicates() throws Exception {
        SysScheduleJobDto started = jobs.save(job("echo", NEVER, 0, 1));
        // The params map {n:1} is stored as JSON text, and status 0 schedules the job at once.
        assertThat(started.getParams()).isEqualTo("{\"n\":1}");
        assertThat(state(started.getId())).isEqualTo(TriggerState.NORMAL);

        SysScheduleJobDto stored = jobs.save(job("echo", NEVER, 1, 2));
        // Status 1 stores the row but creates no trigger at all.
        assertThat(manager.getCronTrigger(stored)).isNull();
        assertThat(jobs.findByPrimaryId(stored.getId()).getStatus()).isEqualTo(1);

        // Same bean, method and params as the first job, so it is rejected even though its status
        // differs.
        assertThatThrownBy(() -> jobs.save(job("echo", NEVER, 1, 1)))
                .isInstanceOf(CustomException.class).hasMessageContaining("已经存在定时任务");
    }

    @Test
    void cronFiresTheMethodAndEveryRunIsLogged() throws Exception {
        // 无参数的任务只按 bean 查重,所以先保存它
        Long plain = jobs.save(job("tick", EVERY_SECOND, 0, null)).getId();
        Long ok = jobs.save(job("echo", EVERY_SECOND, 0, 1)).getId();
        Long bad = jobs.save(job("fail", EVERY_SECOND, 0, 2)).getId();
        // The three jobs fire in no fixed order, so the wait lasts until each of them has at least
        // one log row.
        await(() -> !logsOf(ok).isEmpty() && !logsOf(bad).isEmpty() && !logsOf(plain).isEmpty());

        SysScheduleJobLogDto okLog = logsOf(ok).get(0);
        // A successful run logs status 1 with an elapsed time and no error; the failing job below
        // logs status 0 with the exception message.
        assertThat(okLog.getStatus()).isEqualTo(1);
        assertThat(okLog.getTime()).isNotNull().isGreaterThanOrEqualTo(0);
        assertThat(okLog.getParams()).isEqualTo("{\"n\":1}");
        assertThat(okLog.getError()).isNull();
        // Uses contains rather than containsExactly because the triggers may have fired several
        // times before this check.
        assertThat(task.calls).contains("{\"n\":1}", "tick");

        SysScheduleJobLogDto badLog = logsOf(bad).get(0);
        assertThat(badLog.getStatus()).isEqualTo(0);
        assertThat(badLog.getError()).isEqualTo("boom {\"n\":2}");
        assertThat(logsOf(plain).get(0).getStatus()).isEqualTo(1);
    }

    @Test
    void runPauseResumeStop() throws Exception {
        Long manual = jobs.save(job("echo", NEVER, 0, 1)).getId();
        // run executes the job at once even though its cron won't fire, so exactly one log row is
        // expected.
        assertThat(jobs.run(manual.toString())).isTrue();
        await(() -> logsOf(manual).size() == 1);

        Long beat = jobs.save(job("echo", EVERY_SECOND, 0, 2)).getId();
        await(() -> !logsOf(beat).isEmpty());
        assertThat(jobs.pause(beat.toString())).isTrue();
        assertThat(state(beat)).isEqualTo(TriggerState.PAUSED);
        // The first sleep lets a run already under way finish logging; after that the count must
        // hold for 1.5 s, more than one cron period.
        Thread.sleep(300);
        int paused = logsOf(beat).size();
        Thread.sleep(1500);
        assertThat(logsOf(beat)).hasSize(paused);

        assertThat(jobs.resume(beat.toString())).isTrue();
        assertThat(state(beat)).isEqualTo(TriggerState.NORMAL);
        await(() -> logsOf(beat).size() > paused);

        // stop takes a comma-separated id list and removes both triggers.
        assertThat(jobs.stop(manual + "," + beat)).isTrue();
        assertThat(manager.getCronTrigger(dto(manual))).isNull();
        assertThat(manager.getCronTrigger(dto(beat))).isNull();

        String unknown = "987654321";
        // The || chain short-circuits, so it stays false only if every call returns false for an
        // id that has no job.
        assertThat(jobs.run(unknown) || jobs.pause(unknown) || jobs.resume(unknown) || jobs.stop(unknown)).isFalse();
    }

    @Test
    void jobsStoredPausedNeverFire() throws Exception {
        // Each job is created through saveAndStart and then updated, both with status 1; no log
        // row may appear, so neither step may leave a firing trigger behind.
        for (int i = 0; i < 20; i++) {
            Long id = jobs.saveAndStart(job("echo", EVERY_SECOND, 1, i)).getId();
            SysScheduleJobUpdateDto update = new SysScheduleJobUpdateDto();
            update.setId(id);
            update.setBean(BEAN);
            update.setMethod("echo");
            update.setParams(Map.of("n", i));
            update.setCronExpression(EVERY_SECOND);
            update.setStatus(1);
            jobs.updateById(update);
        }
        // 1.5 s covers at least one every-second period for all 20 jobs.
        Thread.sleep(1500);
        assertThat(jdbc.queryForObject("select count(*) from sys_schedule_job_log where bean = ?", Integer.class, BEAN)).isZero();
    }

    @Test
    void updateAndDeletes() throws Exception {
        Long id = jobs.save(job("echo", NEVER, 0, 1)).getId();
        SysScheduleJobUpdateDto update = new SysScheduleJobUpdateDto();
        update.setId(id);
        update.setBean(BEAN);
        update.setMethod("echo");
        update.setParams(Map.of("n", 9));
        update.setCronExpression("0 0 12 * * ?");
        update.setStatus(0);
        // Status 0 on update moves the existing trigger to the new cron and keeps it NORMAL; the
        // return value 1 is the count of updated rows.
        assertThat(jobs.updateById(update)).isEqualTo(1);
        assertThat(manager.getCronTrigger(dto(id)).getCronExpression()).isEqualTo("0 0 12 * * ?");
        assertThat(state(id)).isEqualTo(TriggerState.NORMAL);
        assertThat(jobs.findByPrimaryId(id).getParams()).isEqualTo("{\"n\":9}");

        update.setId(987654321L);
        update.setParams(Map.of("n", 8));
        // Updating an id with no row returns null rather than 0.
        assertThat(jobs.updateById(update)).isNull();

        // The logical delete removes the trigger and hides the row from findByPrimaryId but keeps
        // it with del_flag 1; directDelete below removes the row itself.
        assertThat(jobs.logicDelete(id.toString())).isEqualTo(1);
        assertThat(manager.getCronTrigger(dto(id))).isNull();
        assertThat(jobs.findByPrimaryId(id)).isNull();
        assertThat(jdbc.queryForObject("select del_flag from sys_schedule_job where id = ?", Integer.class, id)).isEqualTo(1);

        Long gone = jobs.save(job("echo", NEVER, 0, 2)).getId();
        assertThat(jobs.directDelete(gone.toString())).isEqualTo(1);
        assertThat(manager.getCronTrigger(dto(gone))).isNull();
        assertThat(jdbc.queryForObject("select count(*) from sys_schedule_job where id = ?", Integer.class, gone)).isZero();
    }

    @Test
    void findJobsAndLogs() {
        // Status 1 keeps these jobs out of the scheduler, so only the lookups are exercised.
        Long a = jobs.save(job("echo", NEVER, 1, 1)).getId();
        Long b = jobs.save(job("echo", NEVER, 1, 2)).getId();
        Long c = jobs.save(job("echo", NEVER, 1, 3)).getId();
        assertThat(jobs.findByPrimaryIds(a + "," + c)).extracting(SysScheduleJobDto::getId).containsExactlyInAnyOrder(a, c);
        // Page 2 with size 1 must hold only b, the second of the three saved rows.
        IPage<SysScheduleJobDto> jobPage = jobs.findByPageHelper(page(2, 1));
        assertThat(jobPage.getTotal()).isGreaterThanOrEqualTo(3);
        assertThat(jobPage.getRecords()).extracting(SysScheduleJobDto::getId).containsExactly(b);

        // A negative nanoTime works as a job id that no saved job has, so only the three logs
        // saved here match it.
        long jobId = -System.nanoTime();
        SysScheduleJobLogAddDto add = new SysScheduleJobLogAddDto();
        add.setJobId(jobId);
        add.setBean(BEAN);
        add.setStatus(0);
        add.setError("e1");
        Long first = logs.save(add).getId();
        // Saving the same DTO twice more gives three rows; a total of 3 with page size 2 shows
        // that the total counts all matches, not just one page.
        assertThat(logs.batchSave(Arrays.asList(add, add))).isTrue();
        assertThat(logs.findByPrimaryId(first).getError()).isEqualTo("e1");

        IPage<SysScheduleJobLogDto> logPage = logs.findByPageHelper(jobId, page(1, 2));
        assertThat(logPage.getTotal()).isEqualTo(3);
        assertThat(logPage.getRecords()).hasSize(2).allMatch(log -> log.getJobId() == jobId);
        // Builds the comma-separated list, e.g. 5,6,7, that findByPrimaryIds and directDelete
        // accept.
        String ids = logsOf(jobId).stream().map(log -> log.getId().toString()).reduce((x, y) -> x + "," + y).get();
        assertThat(logs.findByPrimaryIds(ids)).hasSize(3);
        assertThat(logs.directDelete(ids)).isEqualTo(3);
        assertThat(logs.findByPrimaryId(first)).isNull();
    }

    @Test
    void startLoadsStoredJobsAndRestartResumesNormalOnes() throws Exception {
        // batchSave only stores rows, which is why normal has no trigger before init. The deleted
        // job is then removed logically.
        assertThat(jobs.batchSave(Arrays.asList(job("normal", NEVER, 0, 1), job("paused", NEVER, 1, null), job("deleted", NEVER, 0, null)))).isTrue();
        Long normal = jdbc.queryForObject("select id from sys_schedule_job where method = 'normal' and bean = ?", Long.class, BEAN);
        Long paused = jdbc.queryForObject("select id from sys_schedule_job where method = 'paused' and bean = ?", Long.class, BEAN);
        Long deleted = jdbc.queryForObject("select id from sys_schedule_job where method = 'deleted' and bean = ?", Long.class, BEAN);
        jobs.logicDelete(deleted.toString());
        assertThat(jobs.findByPrimaryId(normal).getParams()).isEqualTo("{\"n\":1}");
        assertThat(manager.getCronTrigger(dto(normal))).isNull();

        // init is expected to schedule stored status-0 jobs as NORMAL, status-1 jobs as PAUSED,
        // and to skip logically deleted ones.
        jobs.init();
        assertThat(state(normal)).isEqualTo(TriggerState.NORMAL);
        assertThat(state(paused)).isEqualTo(TriggerState.PAUSED);
        assertThat(manager.getCronTrigger(dto(deleted))).isNull();

        // Pausing normal and removing paused's trigger sets up the restart, which must bring both
        // back to their stored states and still skip the deleted job.
        manager.pauseJob(dto(normal));
        manager.deleteScheduleJob(dto(paused));
        assertThat(jobs.reStartAllJobs()).isEqualTo(1);
        assertThat(state(normal)).isEqualTo(TriggerState.NORMAL);
        assertThat(state(paused)).isEqualTo(TriggerState.PAUSED);
        assertThat(manager.getCronTrigger(dto(deleted))).isNull();
    }
}
