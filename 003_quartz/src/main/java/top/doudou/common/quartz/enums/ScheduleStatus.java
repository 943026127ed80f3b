/*
 * Job scheduling states, each carrying the integer code 0, 1 or 2 that getType returns.
 */
package top.doudou.common.quartz.enums;

/**
 * 任务调度状态
 */
public enum ScheduleStatus {
    /**
     * 正常
     */
    NORMAL(0),
    /**
     * 暂停
     */
    PAUSE(1),
    /**
     * 停止
     */
    STOP(2)
    ;

    private final Integer type;

    public Integer getType() {
        return type;
    }

    ScheduleStatus(final Integer type) {
        this.type = type;
    }
}
