-- 003_quartz: 定时任务与定时任务日志
CREATE TABLE IF NOT EXISTS sys_schedule_job (
    id              BIGINT       NOT NULL AUTO_INCREMENT,
    bean            VARCHAR(200) DEFAULT NULL COMMENT 'spring bean名称',
    method          VARCHAR(100) DEFAULT NULL COMMENT '方法名',
    params          VARCHAR(2000) DEFAULT NULL COMMENT '参数,json格式',
    cron_expression VARCHAR(100) DEFAULT NULL COMMENT 'cron表达式',
    status          INT          DEFAULT NULL COMMENT '任务状态 0:正常 1:暂停 2:停止',
    remark          VARCHAR(255) DEFAULT NULL COMMENT '备注',
    del_flag        INT          NOT NULL DEFAULT 0 COMMENT '删除标记 0:未删除 1:已删除',
    create_date     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_date     DATETIME     DEFAULT NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '系统调度任务';

CREATE TABLE IF NOT EXISTS sys_schedule_job_log (
    id          BIGINT       NOT NULL AUTO_INCREMENT,
    job_id      BIGINT       DEFAULT NULL COMMENT '任务id',
    bean        VARCHAR(200) DEFAULT NULL COMMENT 'spring bean名称',
    method      VARCHAR(100) DEFAULT NULL COMMENT '方法名',
    params      VARCHAR(2000) DEFAULT NULL COMMENT '参数',
    status      INT          DEFAULT NULL COMMENT '任务状态 1:成功 0:失败',
    error       VARCHAR(2000) DEFAULT NULL COMMENT '失败信息',
    time        INT          DEFAULT NULL COMMENT '耗时(毫秒)',
    create_date DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_job_id (job_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '系统调度任务日志';
