package top.doudou.common.redis.mode;

/**
 * 获取锁模式
 */
public enum LockMode {
    /**
     * 自动
     */
    AUTO,
    /**
     * 手动
     */
    MANUAL
}
