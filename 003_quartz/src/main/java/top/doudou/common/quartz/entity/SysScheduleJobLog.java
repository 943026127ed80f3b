/*
 * A row of sys_schedule_job_log recording one run of a task, linked to the task by jobId, with its
 * outcome, error text and duration. The duration is an Integer of milliseconds, so it cannot hold
 * a run longer than about 24.8 days.
 */
package top.doudou.common.quartz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 描述：系统调度任务日志 实体类
 */
@Data
@TableName("sys_schedule_job_log")
public class SysScheduleJobLog {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 任务id
     */
    private Long jobId;

    /**
     * spring bean名称
     */
    private String bean;

    /**
     * 方法名
     */
    private String method;

    /**
     * 参数
     */
    private String params;

    /**
     * 任务状态 1:成功 0:失败
     */
    private Integer status;

    /**
     * 失败信息
     */
    private String error;

    /**
     * 耗时(毫秒)
     */
    private Integer time;

    private Date createDate;
}
