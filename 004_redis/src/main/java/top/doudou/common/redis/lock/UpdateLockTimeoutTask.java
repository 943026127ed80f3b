/*
 * Renews a Redis lock for as long as the lock's value still equals this holder's uuid.
 */
package top.doudou.common.redis.lock;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * @Title: UpdateLockTimeoutTask
 * 更新锁过期时间的任务:以uuid为key存放自己的线程id,之后锁仍由uuid持有时,
 * 每过三分之一的过期时间把锁的过期时间重新设为最初的值,直到线程被打断;
 * 锁已不由uuid持有时删除线程id并结束
 */
public class UpdateLockTimeoutTask implements Runnable {

    private String uuid;

    private StringRedisTemplate stringRedisTemplate;

    private String key;

    public UpdateLockTimeoutTask(String uuid, StringRedisTemplate stringRedisTemplate, String key) {
        this.uuid = uuid;
        this.stringRedisTemplate = stringRedisTemplate;
        this.key = key;
    }

    @Override
    public void run() {
        //以uuid为key存放当前线程id,释放锁时据此打断本线程
        stringRedisTemplate.opsForValue().set(uuid, String.valueOf(Thread.currentThread().getId()));
        //锁最初的过期时间(毫秒)
        long timeout = stringRedisTemplate.getExpire(key, TimeUnit.MILLISECONDS);
        // Because the stored value is compared with uuid, renewal stops once the lock is released
        // or passes to another holder.
        while (uuid.equals(stringRedisTemplate.opsForValue().get(key))) {
            stringRedisTemplate.expire(key, timeout, TimeUnit.MILLISECONDS);
            try {
                // For a 30000 ms lock this sleeps 10000 ms between renewals, which leaves two
                // thirds of the expiry time as margin.
                Thread.sleep(timeout / 3);
            } catch (InterruptedException e) {
                // An interrupt ends renewal at once and skips the delete below.
                return;
            }
        }
        stringRedisTemplate.delete(uuid);
    }

}
