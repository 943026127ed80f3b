package top.doudou.common.redis.lock;

import java.util.concurrent.TimeUnit;

/**
 * @Title: RedisLock
 */
public interface RedisLock {

    /**
     * 获取锁
     * @param key 锁资源
     * @param timeout 超时时间
     * @param unit 时间单位
     * @return true 获取锁成功 false 获取锁失败
     */
    boolean tryLock(String key, long timeout, TimeUnit unit);

    /**
     * 释放锁
     * @param key 锁资源
     */
    void releaseLock(String key);

}
