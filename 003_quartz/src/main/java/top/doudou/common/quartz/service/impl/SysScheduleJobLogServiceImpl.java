/*
 * Stores and reads job execution log rows through the MyBatis-Plus ServiceImpl base and its
 * SysScheduleJobLogDao mapper. Each method converts between the add or output DTOs and the
 * SysScheduleJobLog entity with ConvertBeanUtils or ListUtils, so no method returns the entity
 * itself. Comma-separated id strings are split into Long lists before querying.
 */
package top.doudou.common.quartz.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import top.doudou.base.convert.ConvertBeanUtils;
import top.doudou.base.page.PageInfo;
import top.doudou.core.util.FastAssert;
import top.doudou.common.quartz.dao.SysScheduleJobLogDao;
import top.doudou.common.quartz.entity.SysScheduleJobLog;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogDto;
import top.doudou.common.quartz.service.SysScheduleJobLogService;
import top.doudou.common.tool.client.SuggestiveLanguage;
import top.doudou.common.tool.utils.IPageUtil;
import top.doudou.common.tool.utils.ListUtils;

/**
 * 描述：系统调度任务日志 服务实现类
 */
@Service
public class SysScheduleJobLogServiceImpl extends ServiceImpl<SysScheduleJobLogDao, SysScheduleJobLog> implements SysScheduleJobLogService {
    private static final Logger log = LoggerFactory.getLogger(SysScheduleJobLogServiceImpl.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysScheduleJobLogDto save(SysScheduleJobLogAddDto sysScheduleJobLogAddDto) {
        // The entity is inserted rather than the DTO, and converting it back afterwards lets the
        // returned DTO carry values MyBatis-Plus writes into the entity during insert, such as a
        // generated id.
        SysScheduleJobLog sysScheduleJobLog = ConvertBeanUtils.copyProperties(sysScheduleJobLogAddDto, SysScheduleJobLog.class);
        baseMapper.insert(sysScheduleJobLog);

        return ConvertBeanUtils.copyProperties(sysScheduleJobLog, SysScheduleJobLogDto.class);
    }

    @Override
    public boolean batchSave(List<SysScheduleJobLogAddDto> list) {
        List<SysScheduleJobLog> temp = ListUtils.copyList(list, SysScheduleJobLog.class);
        // saveBatch comes from ServiceImpl and reports whether the batch was stored.
        return this.saveBatch(temp);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer directDelete(String primaryIds) {
        // A blank id string short-circuits to 0 deleted rows without a database call.
        if(StringUtils.isBlank(primaryIds)){
            return 0;
        }

        // Comma-separated ids such as "3,5" become a Long list; the returned count is the number
        // of rows deleted.
        List<Long> listId = ListUtils.stringToList(primaryIds);
        return baseMapper.deleteBatchIds(listId);
    }

    @Override
    public List<SysScheduleJobLogDto> findByPrimaryIds(String primaryIds) {
        List<Long> listIds = ListUtils.stringToList(primaryIds);
        QueryWrapper<SysScheduleJobLog> wrapper = Wrappers.query();
        // Selects rows whose id column appears in the parsed list; they come back as DTOs.
        wrapper.in("id", listIds);
        List<SysScheduleJobLog> sysScheduleJobLogs = baseMapper.selectList(wrapper);
        return ListUtils.copyList(sysScheduleJobLogs, SysScheduleJobLogDto.class);
    }

    @Override
    public SysScheduleJobLogDto findByPrimaryId(Long primaryId) {
        // An empty id fails the assertion before any query runs; a missing row yields null rather
        // than an exception.
        FastAssert.notEmpty(primaryId, SuggestiveLanguage.notEmpty("主键"));

        SysScheduleJobLog sysScheduleJobLog = baseMapper.selectById(primaryId);
        if (sysScheduleJobLog == null) {
            return null;
        }
        return ConvertBeanUtils.copyProperties(sysScheduleJobLog, SysScheduleJobLogDto.class);
    }

    @Override
    public IPage<SysScheduleJobLogDto> findByPageHelper(Long jobId, PageInfo pageInfo) {
        // Page index and size from PageInfo, e.g. 2 and 10, build the MyBatis-Plus Page; the
        // entity page is then turned into a page of log DTOs.
        Page page = new Page(pageInfo.getPageIndex(), pageInfo.getPageSize());
        IPage<SysScheduleJobLog> list = baseMapper.findByPageHelper(jobId, page);
        return IPageUtil.create(list, SysScheduleJobLogDto.class);
    }
}
