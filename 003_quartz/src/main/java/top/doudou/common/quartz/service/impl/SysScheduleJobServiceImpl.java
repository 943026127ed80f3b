/*
 * Keeps stored schedule-job rows and the scheduler's triggers in step: each write goes to the
 * table and, where it applies, to the shared ScheduleManager. Rows with del_flag 0 are the live
 * jobs, and logical delete sets it to 1. Lookups, the startup pass in init and reStartAllJobs read
 * only live rows. Before an insert or update, checkBeanAndParams rejects a bean and params pair
 * that another live row already holds, with params compared as gson JSON text. The delete and
 * update paths change the scheduler first and then write the row.
 */
package top.doudou.common.quartz.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import top.doudou.base.builder.JsonBuilder;
import top.doudou.base.convert.ConvertBeanUtils;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.base.page.PageInfo;
import top.doudou.core.util.FastAssert;
import top.doudou.common.quartz.config.ScheduleManager;
import top.doudou.common.quartz.dao.SysScheduleJobDao;
import top.doudou.common.quartz.entity.SysScheduleJob;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobUpdateDto;
import top.doudou.common.quartz.enums.ScheduleStatus;
import top.doudou.common.quartz.service.SysScheduleJobService;
import top.doudou.common.tool.client.SuggestiveLanguage;
import top.doudou.common.tool.utils.IPageUtil;
import top.doudou.common.tool.utils.ListUtils;

@Service
public class SysScheduleJobServiceImpl extends ServiceImpl<SysScheduleJobDao, SysScheduleJob> implements SysScheduleJobService {

    /**
     * Besides logging, this static logger is the lock object in reStartAllJobs, so concurrent
     * calls to that method run one at a time.
     */
    private static final Logger log = LoggerFactory.getLogger(SysScheduleJobServiceImpl.class);

    /**
     * The single path to the scheduler; every trigger create, pause, resume, run, update and
     * delete in this class goes through it.
     */
    @Autowired
    private ScheduleManager scheduleManager;

    /**
     * 添加@PostConstruct注解后，由容器调用，在项目启动时加载所有的定时任务
     */
    @PostConstruct
    public void init() {
        // Runs once at startup to bring the scheduler in line with the stored rows that are not
        // deleted: a missing trigger is created, and an existing one is paused or resumed to match
        // the stored status. Other status values leave an existing trigger as it is.
        log.info("----初始化定时器----");
        // del_flag 0 marks a live row; logicDelete sets it to 1, so logically deleted jobs get no
        // trigger at startup.
        List<SysScheduleJob> list = this.list(Wrappers.<SysScheduleJob>query().eq("del_flag", 0));
        log.info("----定时器的个数为：{}----", list.size());
        List<SysScheduleJobDto> result = convertJobList(list);
        result.forEach(temp -> {
            CronTrigger trigger = scheduleManager.getCronTrigger(temp);
            if (trigger == null) {
                scheduleManager.createScheduleJob(temp);
            } else if (ScheduleStatus.NORMAL.getType().equals(temp.getStatus())) {
                scheduleManager.resumeJob(temp);
            } else if (ScheduleStatus.PAUSE.getType().equals(temp.getStatus())) {
                scheduleManager.pauseJob(temp);
            }
        });
    }

    /**
     * save后通过status决定是否启动，status为0时新增即启动，否则只保存
     *
     * @param sysScheduleJobAddDto
     * @return SysScheduleJobDto
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysScheduleJobDto save(SysScheduleJobAddDto sysScheduleJobAddDto) {

        checkBeanAndParams(null, sysScheduleJobAddDto.getBean(), sysScheduleJobAddDto.getParams());

        // 0 新增即启动
        Integer status = sysScheduleJobAddDto.getStatus();
        // Only the NORMAL status starts the job at once; a null or any other status falls through
        // and inserts the row without touching the scheduler.
        if (null != status && status.equals(ScheduleStatus.NORMAL.getType())) {
            // saveAndStart repeats the duplicate check, so a NORMAL insert is checked twice.
            return saveAndStart(sysScheduleJobAddDto);
        }

        SysScheduleJob sysScheduleJob = ConvertBeanUtils.copyProperties(sysScheduleJobAddDto, SysScheduleJob.class);
        // Params are stored as gson JSON text, the same form checkBeanAndParams builds when it
        // looks for duplicates.
        sysScheduleJob.setParams(JsonBuilder.gson().toJson(sysScheduleJobAddDto.getParams()));
        baseMapper.insert(sysScheduleJob);
        return ConvertBeanUtils.copyProperties(sysScheduleJob, SysScheduleJobDto.class);
    }

    @Override
    public SysScheduleJobDto saveAndStart(SysScheduleJobAddDto scheduleJob) {

        // primaryId is null here, so any live row with the same bean and params makes this throw.
        checkBeanAndParams(null, scheduleJob.getBean(), scheduleJob.getParams());

        SysScheduleJob sysScheduleJob = ConvertBeanUtils.copyProperties(scheduleJob, SysScheduleJob.class);
        sysScheduleJob.setParams(JsonBuilder.gson().toJson(scheduleJob.getParams()));
        baseMapper.insert(sysScheduleJob);
        SysScheduleJobDto sysScheduleJobDto = ConvertBeanUtils.copyProperties(sysScheduleJob, SysScheduleJobDto.class);
        sysScheduleJobDto.setParams(JsonBuilder.gson().toJson(scheduleJob.getParams()));
        // The DTO is copied from the entity after insert, so the scheduler gets whatever the
        // insert wrote back into the entity, with params as the same JSON text that was stored.
        scheduleManager.createScheduleJob(sysScheduleJobDto);
        return sysScheduleJobDto;
    }

    @Override
    public boolean batchSave(List<SysScheduleJobAddDto> list) {
        // Unlike save, this path makes no duplicate check and registers nothing with the
        // scheduler; params are stored as gson JSON text, as save does.
        List<SysScheduleJob> temp = ListUtils.copyList(list, SysScheduleJob.class);
        // Copies are paired with their sources by index, so this relies on copyList returning one
        // copy per source in the same order.
        for (int i = 0; i < list.size(); i++) {
            temp.get(i).setParams(JsonBuilder.gson().toJson(list.get(i).getParams()));
        }
        return saveBatch(temp);
    }

    /**
     * 检查是否已经存在相同bean+params的定时任务信息
     *
     * @param primaryId
     * @param bean
     * @param params
     */
    public void checkBeanAndParams(Long primaryId, String bean, Map<String, Object> params) {

        // A null or empty map gives null here, which makes the lookup match on bean alone; any
        // live row with the same bean then counts as a duplicate.
        String json = toJson(params);

        SysScheduleJobDto sysScheduleJobDto = findByBeanNameAndParams(bean, json);

        if (null == sysScheduleJobDto) {
            return;
        }

        // On update the caller's own row is not a conflict: updating id 5 whose stored bean and
        // params already match returns here.
        if (null != primaryId && primaryId.equals(sysScheduleJobDto.getId())) {
            return;
        }

        throw new CustomException("bean:{} params:{}  已经存在定时任务", bean, params);
    }

    /**
     * 根据 bean 和 params 查询
     *
     * @param bean
     * @param params
     * @return SysScheduleJobDto
     */
    public SysScheduleJobDto findByBeanNameAndParams(String bean, String params) {
        // A blank bean skips the query and reports no duplicate.
        if (StringUtils.isBlank(bean)) {
            return null;
        }

        final QueryWrapper<SysScheduleJob> wrapper = Wrappers.query();
        wrapper.eq("bean", bean);
        // Params match only when the stored text equals this JSON exactly, so two maps with the
        // same entries but a different key order give different text.
        if (StringUtils.isNotBlank(params)) {
            wrapper.eq("params", params);
        }
        wrapper.eq("del_flag", 0);
        // Appended as raw SQL so that selectOne sees at most one row even when several match.
        wrapper.last("limit 1");
        SysScheduleJob sysScheduleJob = this.baseMapper.selectOne(wrapper);
        return ConvertBeanUtils.copyProperties(sysScheduleJob, SysScheduleJobDto.class);
    }

    /**
     * 逻辑删除后，状态变为已删除状态
     *
     * @param primaryIds 1,2,3,4 这种字符串
     * @return Integer
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer logicDelete(String primaryIds) {

        if (StringUtils.isBlank(primaryIds)) {
            return 0;
        }

        // Parses the comma-separated ids, for example "1,2,3" into 1, 2 and 3.
        List<Long> listId = ListUtils.stringToList(primaryIds);

        UpdateWrapper<SysScheduleJob> wrapper = Wrappers.update();
        wrapper.in("id", listId);

        SysScheduleJob sysScheduleJob = new SysScheduleJob();
        sysScheduleJob.setDelFlag(1);
        sysScheduleJob.setUpdateDate(new Date());

        // 先从定时器中删除任务
        List<SysScheduleJobDto> sysScheduleJobDtos = findByPrimaryIds(primaryIds);
        sysScheduleJobDtos.forEach(scheduleJob -> scheduleManager.deleteScheduleJob(scheduleJob));

        // 将 job 的状态设置为删除
        return this.baseMapper.update(sysScheduleJob, wrapper);
    }

    /**
     * 彻底的删除，也就是物理删除
     *
     * @param primaryIds 1,2,3,4 这种字符串
     * @return Integer
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer directDelete(String primaryIds) {

        if (StringUtils.isBlank(primaryIds)) {
            return 0;
        }

        List<Long> listId = ListUtils.stringToList(primaryIds);

        // 先从定时器中删除任务，再删除数据库记录
        List<SysScheduleJobDto> sysScheduleJobDtos = findByPrimaryIds(primaryIds);
        sysScheduleJobDtos.forEach(scheduleJob -> scheduleManager.deleteScheduleJob(scheduleJob));
        return this.baseMapper.deleteBatchIds(listId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer updateById(SysScheduleJobUpdateDto sysScheduleJobUpdateDto) {

        // The row's own id is excluded, so keeping its current bean and params is allowed.
        checkBeanAndParams(sysScheduleJobUpdateDto.getId(), sysScheduleJobUpdateDto.getBean(), sysScheduleJobUpdateDto.getParams());

        SysScheduleJob sysScheduleJob = baseMapper.selectById(sysScheduleJobUpdateDto.getId());
        if (null == sysScheduleJob) {
            log.info("修改的数据不存在,主键为：{}", sysScheduleJobUpdateDto.getId());
            // A missing row returns null, not 0, and the scheduler is left unchanged.
            return null;
        }
        // The stored row is replaced by a copy built only from the update DTO; params are stored as
        // gson JSON text, as save does.
        sysScheduleJob = ConvertBeanUtils.copyProperties(sysScheduleJobUpdateDto, SysScheduleJob.class);
        sysScheduleJob.setParams(JsonBuilder.gson().toJson(sysScheduleJobUpdateDto.getParams()));

        SysScheduleJobDto sysScheduleJobDto = ConvertBeanUtils.copyProperties(sysScheduleJobUpdateDto, SysScheduleJobDto.class);

        // 修改定时器组件
        scheduleManager.updateScheduleJob(sysScheduleJobDto);

        return baseMapper.updateById(sysScheduleJob);
    }

    /**
     * 根据多个id进行查询，忽略已经被删除的状态
     *
     * @param primaryIds 1,2,3,4 格式的字符串
     * @return List
     */
    @Override
    public List<SysScheduleJobDto> findByPrimaryIds(String primaryIds) {
        List<Long> listIds = ListUtils.stringToList(primaryIds);

        final QueryWrapper<SysScheduleJob> wrapper = Wrappers.query();
        wrapper.in("id", listIds);
        // Logically deleted rows are filtered out, so callers act only on live jobs.
        wrapper.eq("del_flag", 0);
        List<SysScheduleJob> sysScheduleJobs = this.baseMapper.selectList(wrapper);
        return convertJobList(sysScheduleJobs);
    }

    /**
     * 根据主键查询到一条数据
     *
     * @param primaryId
     * @return SysScheduleJobDto
     */
    @Override
    public SysScheduleJobDto findByPrimaryId(Long primaryId) {

        FastAssert.notEmpty(primaryId, SuggestiveLanguage.notEmpty("主键"));

        SysScheduleJob sysScheduleJob = baseMapper.selectById(primaryId);
        // A row whose delFlag is not 0 is reported as absent, the same as a missing id.
        if (sysScheduleJob == null || sysScheduleJob.getDelFlag() != 0) {
            return null;
        }

        return ConvertBeanUtils.copyProperties(sysScheduleJob, SysScheduleJobDto.class);
    }

    @Override
    public IPage<SysScheduleJobDto> findByPageHelper(PageInfo pageInfo) {
        // pageIndex and pageSize go straight into MyBatis-Plus Page as the current page and the
        // page size; the query itself comes from the dao.
        Page page = new Page(pageInfo.getPageIndex(), pageInfo.getPageSize());
        IPage<SysScheduleJob> result = baseMapper.findByPageHelper(page);
        return IPageUtil.create(result, SysScheduleJobDto.class);
    }

    @Override
    public boolean run(String primaryIds) {
        // Returns false only when no listed id is live; with "1,2" where only 1 is live, job 1
        // runs and true is returned.
        List<SysScheduleJobDto> list = findByPrimaryIds(primaryIds);
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        list.forEach(sysScheduleJobDto -> scheduleManager.run(sysScheduleJobDto));
        return true;
    }

    @Override
    public boolean pause(String primaryIds) {
        List<SysScheduleJobDto> list = findByPrimaryIds(primaryIds);
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        list.forEach(sysScheduleJobDto -> scheduleManager.pauseJob(sysScheduleJobDto));
        return true;
    }

    @Override
    public boolean resume(String primaryIds) {
        List<SysScheduleJobDto> list = findByPrimaryIds(primaryIds);
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        list.forEach(sysScheduleJobDto -> scheduleManager.resumeJob(sysScheduleJobDto));
        return true;
    }

    @Override
    public boolean stop(String primaryIds) {
        // Only the scheduler job is removed; the row stays live, so init at the next startup or
        // reStartAllJobs creates its trigger again.
        List<SysScheduleJobDto> list = findByPrimaryIds(primaryIds);
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        list.forEach(sysScheduleJobDto -> scheduleManager.deleteScheduleJob(sysScheduleJobDto));
        return true;
    }

    /**
     * The count covers only NORMAL jobs whose trigger already existed and was resumed; newly
     * created triggers are not counted. For example, one job without a trigger, one NORMAL and one
     * PAUSE with triggers gives 1.
     */
    @Override
    public Integer reStartAllJobs() {
        // An AtomicInteger lets the forEach lambda increment the count, which a plain local int
        // cannot be.
        AtomicInteger resumedCount = new AtomicInteger(0);
        synchronized (log) {
            List<SysScheduleJobDto> result = findEffectiveJob();
            log.info("----定时器的个数为：{}----", result.size());
            result.forEach(temp -> {
                CronTrigger trigger = scheduleManager.getCronTrigger(temp);
                if (trigger == null) {
                    scheduleManager.createScheduleJob(temp);
                } else if (!ScheduleStatus.NORMAL.getType().equals(temp.getStatus())) {
                    // Jobs that already have a trigger and are not NORMAL are only logged.
                    log.info("任务 : {} , Because {} status is {}", temp.getRemark(), temp.getBean(), temp.getStatus());
                } else {
                    resumedCount.incrementAndGet();
                    scheduleManager.resumeJob(temp);
                }
            });
        }
        return resumedCount.get();
    }

    /**
     * 查询所有的有效的任务
     */
    public List<SysScheduleJobDto> findEffectiveJob() {

        // The same live-row filter that init uses; no status filter is applied.
        final QueryWrapper<SysScheduleJob> wrapper = Wrappers.query();
        wrapper.eq("del_flag", 0);
        List<SysScheduleJob> sysScheduleJobs = this.baseMapper.selectList(wrapper);
        return convertJobList(sysScheduleJobs);
    }

    private String toJson(Map<String, Object> map) {
        // Returns null for a null or empty map, so callers can drop the params condition.
        if (MapUtils.isEmpty(map)) {
            return null;
        }
        return JsonBuilder.gson().toJson(map);
    }

    /**
     * Builds a new list with one DTO per row in the same order; an empty input gives an empty
     * list.
     */
    private List<SysScheduleJobDto> convertJobList(List<SysScheduleJob> list) {
        List<SysScheduleJobDto> result = Lists.newArrayList();

        list.forEach(item -> {
            SysScheduleJobDto sysScheduleJobDto = ConvertBeanUtils.copyProperties(item, SysScheduleJobDto.class);
            result.add(sysScheduleJobDto);
        });
        return result;
    }
}
