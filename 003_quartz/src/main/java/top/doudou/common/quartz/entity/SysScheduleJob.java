/*
 * A row of sys_schedule_job that holds the bean name, method, JSON params, cron expression and
 * status of one scheduled task, plus a soft-delete flag.
 */
package top.doudou.common.quartz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 描述：系统调度任务 实体类
 */
@Data
@TableName("sys_schedule_job")
public class SysScheduleJob {

    /**
     * With IdType.AUTO the id comes from the database's auto-increment, and MyBatis-Plus writes it
     * back into the entity after insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * spring bean名称
     */
    private String bean;

    /**
     * 方法名
     */
    private String method;

    /**
     * 参数,json格式
     */
    private String params;

    /**
     * cron表达式
     */
    private String cronExpression;

    /**
     * 任务状态 0:正常 1:暂停 2:停止
     */
    private Integer status;

    /**
     * 备注
     */
    private String remark;

    /**
     * 删除标记 0:未删除 1:已删除
     */
    private Integer delFlag;

    private Date createDate;

    private Date updateDate;
}
