/*
 * MyBatis-Plus mapper for scheduled job rows, taking its standard insert, select, update and
 * delete calls from BaseMapper and adding one paged query.
 */
package top.doudou.common.quartz.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.springframework.stereotype.Repository;

import top.doudou.common.quartz.entity.SysScheduleJob;

/**
* 描述：系统调度任务 Dao类
 */
@Repository
public interface SysScheduleJobDao extends BaseMapper<SysScheduleJob> {
    IPage<SysScheduleJob> findByPageHelper(Page page);
}
