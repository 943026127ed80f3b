/*
 * Tests the RedisLock bean and the static LockUtils helper against a live Redis. RedisLock keeps
 * an owner value under the lock key and, under a key named by that value, the id of its watchdog
 * thread; the tests read both keys straight from Redis to check reentry, renewal past the lease
 * and cleanup. The LockUtils tests use Redisson's own view of the lock to confirm it is released,
 * including after a transactional run that throws. Each test clears its keys first, because Redis
 * keeps them between runs.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import top.doudou.common.redis.lock.LockUtils;
import top.doudou.common.redis.lock.RedisLock;
import top.doudou.common.redis.lock.ThreadUtils;
import top.doudou.common.redis.transaction.TransactionMode;
import top.doudou.core.spring.SpringContextHolder;

/**
 * 004_redis 的锁: RedisLockImpl(重入、看门狗), LockUtils(Redisson) 与其带事务的执行
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisLockTest {

    @Autowired
    private RedisLock redisLock;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private RedissonClient redisson;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext context;

    /**
     * 测试时同一JVM中缓存着多个程序上下文,持有容器只记着最后启动的那个;
     * LockUtils/TransactionUtils 初次加载时须取到本上下文的bean
     */
    @BeforeEach
    void holdThisContext() {
        // LockUtils is static, so it must find this context's beans through the holder; setting it
        // before each test covers the first use.
        SpringContextHolder.setContext(context);
    }

    @Test
    void redisLockBlocksOthersCountsReentryAndWatchdogKeepsKeyAlive() throws Exception {
        String key = "redis-test:lock:impl";
        redis.delete(key);
        assertThat(redisLock.tryLock(key, 1, TimeUnit.SECONDS)).isTrue();
        // A second tryLock on the same thread succeeds as a reentry; the lock then needs two
        // releases, as checked below.
        assertThat(redisLock.tryLock(key, 1, TimeUnit.SECONDS)).isTrue();
        String uuid = redis.opsForValue().get(key);
        CountDownLatch taken = new CountDownLatch(1);
        // countDown runs only after this thread's tryLock returns, so the latch shows when the
        // other thread gets the lock.
        Thread other = new Thread(() -> {
            redisLock.tryLock(key, 1, TimeUnit.SECONDS);
            taken.countDown();
            redisLock.releaseLock(key);
        });
        other.start();
        // past the 1s timeout: the watchdog keeps the key, the other thread still waits
        assertThat(taken.await(2500, TimeUnit.MILLISECONDS)).isFalse();
        assertThat(redis.opsForValue().get(key)).isEqualTo(uuid);
        String watchdogId = redis.opsForValue().get(uuid);
        assertThat(ThreadUtils.getThreadByThreadId(watchdogId)).isNotNull();

        // The first release only undoes the reentry, so the other thread stays blocked; the second
        // release frees the key.
        redisLock.releaseLock(key);
        assertThat(taken.await(500, TimeUnit.MILLISECONDS)).isFalse();
        redisLock.releaseLock(key);
        assertThat(taken.await(5, TimeUnit.SECONDS)).isTrue();
        other.join(5000);
        // Once fully released, the owner key is gone and the watchdog thread ends shortly after,
        // hence the 300 ms pause.
        assertThat(redis.hasKey(uuid)).isFalse();
        Thread.sleep(300);
        assertThat(ThreadUtils.getThreadByThreadId(watchdogId)).isNull();
        assertThat(redis.hasKey(key)).isFalse();
    }

    @Test
    void aThreadHoldsAndReleasesEachKeyOnItsOwn() {
        String c = "redis-test:lock:c";
        String d = "redis-test:lock:d";
        redis.delete(Arrays.asList(c, d));
        // Different keys are held separately: releasing d leaves c held.
        assertThat(redisLock.tryLock(c, 1, TimeUnit.SECONDS)).isTrue();
        assertThat(redisLock.tryLock(d, 1, TimeUnit.SECONDS)).isTrue();
        assertThat(redis.hasKey(d)).isTrue();
        redisLock.releaseLock(d);
        assertThat(redis.hasKey(d)).isFalse();
        assertThat(redis.hasKey(c)).isTrue();
        redisLock.releaseLock(c);
        assertThat(redis.hasKey(c)).isFalse();
    }

    @Test
    void aLockLostBeforeReleaseIsTakenAfreshAfterwards() {
        String key = "redis-test:lock:lost";
        redis.delete(key);
        assertThat(redisLock.tryLock(key, 1, TimeUnit.SECONDS)).isTrue();
        // Overwriting the value stands for the key now belonging to someone else; releaseLock must
        // leave that value, and a later tryLock must take the key fresh rather than as a reentry.
        redis.opsForValue().set(key, "other");
        redisLock.releaseLock(key);
        assertThat(redis.opsForValue().get(key)).isEqualTo("other");
        redis.delete(key);
        assertThat(redisLock.tryLock(key, 1, TimeUnit.SECONDS)).isTrue();
        assertThat(redis.hasKey(key)).isTrue();
        redisLock.releaseLock(key);
        assertThat(redis.hasKey(key)).isFalse();
    }

    @Test
    void lockUtilsTryWaitTimeAndUnlock() throws Exception {
        String key = "redis-test:lock:utils";
        CountDownLatch held = new CountDownLatch(1);
        AtomicBoolean releasing = new AtomicBoolean();
        Thread holder = new Thread(() -> {
            // LockUtils.unlock takes no key, so it must run on the holding thread, which keeps the
            // lock for 800 ms.
            LockUtils.tryLock(key);
            held.countDown();
            sleep(800);
            releasing.set(true);
            LockUtils.unlock();
        });
        holder.start();
        held.await();
        // tryLock fails at once and the 100 ms lockTime gives up, both well before the holder lets
        // go.
        assertThat(LockUtils.tryLock(key)).isFalse();
        assertThat(LockUtils.lockTime(key, 100L, TimeUnit.MILLISECONDS)).isFalse();
        // lockSync blocks until the holder unlocks, which releasing confirms happened first.
        assertThat(LockUtils.lockSync(key)).isTrue();
        assertThat(releasing).isTrue();
        assertThat(LockUtils.unlock()).isTrue();
        // Nothing is held any more, so a second unlock returns false.
        assertThat(LockUtils.unlock()).isFalse();
        assertThat(redisson.getLock(key).isLocked()).isFalse();
    }

    @Test
    void lockTransactionCommitsOnReturnAndRollsBackOnThrow() {
        String key = "redis-test:lock:tx";
        // InnoDB is required so the insert can roll back; MySQL's non-transactional engines would
        // keep it.
        jdbc.execute("CREATE TABLE IF NOT EXISTS redis_lock_tx_test (id INT PRIMARY KEY) ENGINE=InnoDB");
        jdbc.update("DELETE FROM redis_lock_tx_test");

        // exec returns the callback's result, here the inserted row count, and the lock is free
        // once it returns.
        Integer rows = LockUtils.lockTransaction(key).mode(TransactionMode.NEW)
                .exec(() -> jdbc.update("INSERT INTO redis_lock_tx_test (id) VALUES (?)", 1));
        assertThat(rows).isEqualTo(1);
        assertThat(redisson.getLock(key).isLocked()).isFalse();

        assertThrows(IllegalStateException.class, () -> LockUtils.lockTransaction(key).mode(TransactionMode.NEW)
                .exec(() -> {
                    jdbc.update("INSERT INTO redis_lock_tx_test (id) VALUES (?)", 2);
                    throw new IllegalStateException("boom");
                }));
        assertThat(redisson.getLock(key).isLocked()).isFalse();
        // Row 2 was rolled back when the callback threw, the exception reached the caller, and the
        // lock was still released.
        assertThat(jdbc.queryForList("SELECT id FROM redis_lock_tx_test", Integer.class)).containsExactly(1);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the checked InterruptedException into an unchecked one so the helper can run
            // inside a Runnable lambda.
            throw new IllegalStateException(e);
        }
    }
}
