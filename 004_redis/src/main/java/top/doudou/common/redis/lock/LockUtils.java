/*
 * Takes a Redisson lock by key in one of three ways: a single attempt, spinning until it succeeds,
 * or waiting up to a timeout. On success it stores the lock in RLockThreadLocal, so the
 * argument-less unlock can find it later on the same thread. lockTransaction acquires by spinning
 * and returns a LockTransaction. Its mode starts a Spring transaction through TransactionUtils,
 * and its exec runs the work, commits or rolls back, and then releases the lock. Calling exec
 * without mode leaves no stored status, so the commit finds nothing and returns false.
 */
package top.doudou.common.redis.lock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.redis.transaction.TransactionMode;
import top.doudou.common.redis.transaction.TransactionUtils;
import top.doudou.common.redis.utils.RLockThreadLocal;
import top.doudou.core.spring.SpringContextHolder;

/**
 * <p>
 * 分布式锁帮助类
 * </p>
 *
 * @Title: LockUtils
 * @Package: top.doudou.common.redis.lock
 */
public class LockUtils {

    private static final Logger log = LoggerFactory.getLogger( LockUtils.class);

    /**
     * Looked up in the Spring context once, when the class initializes, so the context must be
     * ready before LockUtils is first used.
     */
    private static RedissonClient redissonClient = SpringContextHolder.getBean(RedissonClient.class);


    public static boolean tryLock(String key) {
        log.debug("[Cluster-Lock] - 尝试分布式锁 - {}", key);
        RLock lock = redissonClient.getLock(key);
        // The no-argument tryLock returns at once and gives false while another holder has the
        // key.
        if (lock != null && lock.tryLock()) {
            log.debug("[Cluster-Lock-Succ] - 获取分布式锁成功 - {}", key);
            // 将锁放进当前线程中
            RLockThreadLocal.setRLock(lock);
            return true;
        }
        log.warn("[Cluster-Lock-Fail] - 获取分布式锁失败 - {}", key);
        return false;
    }


    /**
     * Spins on tryLock with no pause until it succeeds, so it never returns false. It throws only
     * when getLock yields null.
     */
    public static boolean lockSync(String key) {
        log.debug("[Cluster-Lock] - 阻塞式获取分布式锁 - {} - {}", key,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        RLock lock = redissonClient.getLock(key);
        if (lock != null) {
            // 忙获取
                while (!lock.tryLock()) {

                }
                log.debug("[Cluster-Lock-Succ] - 阻塞式获取分布式锁成功 - {} - {}", key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                // 将锁放进线程局部变量中
                RLockThreadLocal.setRLock(lock);
                return true;

        }
        log.warn("[Cluster-Lock-Fail] - 阻塞式获取分布式锁失败 - {} - {}", key,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        throw new RuntimeException("获得分布式锁异常！");
    }


    /**
     * Waits up to time in unit. An interrupt during the wait is printed, the thread's interrupt
     * flag is set again, and it is handled as a failed attempt, which returns false.
     */
    public static boolean lockTime(String key, Long time, TimeUnit unit) {
        log.debug("[Cluster-Lock] - 超时式获取分布式锁 - {} - {}", key,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        RLock lock = redissonClient.getLock(key);
        try {
            if (lock.tryLock(time, unit)) {
                log.debug("[Cluster-Lock-Succ] - 超时式获取分布式锁成功 - {} - {}", key,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                // 将锁放进线程局部变量中
                RLockThreadLocal.setRLock(lock);
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt();
        }
        log.warn("[Cluster-Lock-Fail] - 超时式获取分布式锁失败 - {} - {}", key,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        return false;
    }


    /**
     * The stored lock is read and the slot cleared before the check, so the slot is empty even
     * when nothing is released. Release happens only if the current thread holds the lock, so a
     * second call, or a call on another thread, returns false.
     */
    public static boolean unlock() {
        log.debug("[Cluster-unLock] - 解除分布式锁");
        RLock rLock = RLockThreadLocal.getRLock();
        // 清除
        RLockThreadLocal.clear();
        if (rLock != null && rLock.isHeldByCurrentThread()) {
            rLock.unlock();
            log.debug("[Cluster-unLock-Succ] - 解除分布式锁成功 - {}", rLock.getName());
            return true;
        }
        log.debug("[Cluster-unLock-Succ] - 解除分布式锁失败 - {}", rLock);
        return false;
    }

    /**
     * lockSync either returns true or throws, so its result needs no check; the lock is held from
     * here until exec finishes.
     */
    public static LockTransaction lockTransaction(String key) {
        lockSync(key);

        // 获取一个事务模板
        return new LockTransaction();
    }


    public static class LockTransaction {

        public LockTransaction mode(TransactionMode mode) {
            TransactionUtils.startTransaction(mode);
            return this;
        }


        /**
         * The lock is released in finally, after the commit or rollback, so other holders wait
         * until the transaction has ended.
         */
        public <T> T exec(Supplier<T> supplier) {
            try {
                T result = supplier.get();
                TransactionUtils.commit();
                return result;
            } catch (Exception e) {
                TransactionUtils.rollback();
                // Rethrowing the caught Exception compiles because Supplier.get declares no
                // checked exceptions. Errors are not caught here, so they skip the rollback but
                // still reach the unlock.
                throw e;
            } finally {
                LockUtils.unlock();
            }
        }

    }



}
