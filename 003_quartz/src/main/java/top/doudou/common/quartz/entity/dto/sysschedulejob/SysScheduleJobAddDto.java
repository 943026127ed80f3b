package top.doudou.common.quartz.entity.dto.sysschedulejob;

import java.util.Map;

import lombok.Data;

/**
 * 描述：系统调度任务 新增对象
 */
@Data
public class SysScheduleJobAddDto {

    /**
     * spring bean名称
     */
    private String bean;

    /**
     * 方法名
     */
    private String method;

    /**
     * 参数,保存时转为json
     */
    private Map<String, Object> params;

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
}
