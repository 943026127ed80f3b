/*
 * Holds one RLock per thread in a static ThreadLocal, and setRLock replaces any earlier lock. Call
 * clear when the thread is done, or a pooled thread carries the lock into later tasks.
 */
package top.doudou.common.redis.utils;

import org.redisson.api.RLock;

/**
 * <p>
 * 分布式锁线程变量
 * </p>
 *
 * @Title: RLockThreadLocal
 * @Package: top.doudou.common.redis.utils
 */
public class RLockThreadLocal {

    /**
     * 当前线程最后获取的锁
     */
    private static ThreadLocal<RLock> rLockThreadLocal = new ThreadLocal<>();

    public static RLock getRLock() {
        return rLockThreadLocal.get();
    }

    public static void setRLock(RLock rLock) {
        rLockThreadLocal.set(rLock);
    }

    public static void clear() {
        rLockThreadLocal.remove();
    }

}
