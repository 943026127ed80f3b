/*
 * MyBatis-Plus mapper for job log rows, taking its standard CRUD calls from BaseMapper and adding
 * a paged query narrowed by job.
 */
package top.doudou.common.quartz.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import top.doudou.common.quartz.entity.SysScheduleJobLog;

/**
 * 描述：系统调度任务日志 Dao类
 */
@Repository
public interface SysScheduleJobLogDao extends BaseMapper<SysScheduleJobLog> {

    IPage<SysScheduleJobLog> findByPageHelper(@Param("jobId") Long jobId, Page page);

}
