package top.doudou.common.redis.lock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

import top.doudou.core.random.RandomUtils;

/**
 * @Title: RedisLockImpl
 */
@Configuration
public class RedisLockImpl implements RedisLock {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * One token per thread and key. A thread that already holds a key counts a further call on that
     * key as re-entry; each key is taken and released in Redis on its own.
     */
    private ThreadLocal<Map<String, String>> threadLocal = ThreadLocal.withInitial(HashMap::new);
    private ThreadLocal<Map<String, Integer>> reentryCount = ThreadLocal.withInitial(HashMap::new);


    /**
     * On first entry, spins on SET NX with expiry until it succeeds, so it always returns true.
     * The timeout sets the key's expiry, not a wait limit.
     */
    @Override
    public boolean tryLock(String key, long timeout, TimeUnit unit) {
        Boolean isLocked = false;
        //当锁是第一次进入
        if (threadLocal.get().get(key) == null){
            //生成uuid作为锁的值，用于识别持有锁的线程
            String uuid = RandomUtils.randomUUID(32);
            threadLocal.get().put(key, uuid);
            //调用redis 执行set nx px 命令
            isLocked = stringRedisTemplate.opsForValue().setIfAbsent(key,uuid,timeout,unit);
            if (!isLocked){
                //锁已被占用时自旋重试，直到获取成功

                do {
                    isLocked = stringRedisTemplate.opsForValue().setIfAbsent(key,uuid,timeout,unit);
                }while (!isLocked);

            }
            //新建一个线程，执行更新锁过期时间的任务
            new Thread(new UpdateLockTimeoutTask(uuid,stringRedisTemplate,key)).start();
        }else{
            isLocked = true;
        }

        if (isLocked){
            // The count is 1 after the first lock and rises by one with each nested call.
            Integer count = reentryCount.get().getOrDefault(key, 0);
            reentryCount.get().put(key, ++count);
        }

        return isLocked;
    }

    /**
     * The key is deleted only when the count reaches zero, e.g. two tryLock calls need two releases,
     * and only while the stored value equals this thread's token. When it no longer does (the lock
     * expired or was taken over), the count still falls and the token is dropped at zero.
     */
    @Override
    public void releaseLock(String key) {
        //查询key对应的uuid
         String uuid = stringRedisTemplate.opsForValue().get(key);
         Integer count = reentryCount.get().get(key);
        //判断锁是否由当前线程持有
         if (threadLocal.get().get(key).equals(uuid)){
             //递增变量为空 或者 递减完变量后是0都是释放锁
             if (count == null || --count <= 0){
                 //释放锁: 值仍是本线程的uuid时才删除, 比较与删除在redis中一步完成
                 stringRedisTemplate.execute(new DefaultRedisScript<>("if redis.call('get', KEYS[1]) == ARGV[1] then "
                         + "return redis.call('del', KEYS[1]) else return 0 end", Long.class), Collections.singletonList(key), uuid);
                 //取出以uuid为key存放的、更新锁过期时间的线程id
                 String threadId = stringRedisTemplate.opsForValue().get(uuid);
                 //根据线程id获取这个线程对象
                 Thread updateLockTimeoutThread = ThreadUtils.getThreadByThreadId(threadId);
                 //打断更新锁过期时间的线程
                 if (updateLockTimeoutThread != null){
                     updateLockTimeoutThread.interrupt();
                     stringRedisTemplate.delete(uuid);
                 }
             }

             //清空计数器和线程变量
             if (null ==  count || 0 == count){
                 reentryCount.get().remove(key);
                 threadLocal.get().remove(key);
             } else {
                 reentryCount.get().put(key, count);
             }
         } else if (count == null || --count <= 0) {
             //锁已过期或被他人占有: 不动redis, 只清空计数器和线程变量
             reentryCount.get().remove(key);
             threadLocal.get().remove(key);
         } else {
             reentryCount.get().put(key, count);
         }


    }


}
