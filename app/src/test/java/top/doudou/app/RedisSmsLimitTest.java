/*
 * Drives SmsStrategyAdapter against Redis through two keys per mobile number: a day counter and a
 * cooling key, each built from the adapter's prefix plus the number. The assertions show the
 * constructor taking a daily maximum and a cooling time in seconds, e.g. 2 and 30. Refused sends
 * must leave both keys untouched, and concurrent sends must pass only once.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

import top.doudou.common.redis.RedisUtil;
import top.doudou.common.redis.adapter.SmsStrategyAdapter;
import top.doudou.common.tool.exception.CustomException;

/**
 * SmsStrategyAdapter 的冷却时间与每日上限
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisSmsLimitTest {

    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private StringRedisTemplate redis;

    @Test
    void coolingAndDayMaxRefuseWithoutTouchingKeys() {
        String mobile = "19900000004";
        String count = SmsStrategyAdapter.CODE_DAY_COUNT + mobile;
        String cooling = SmsStrategyAdapter.CODE_COOLING + mobile;
        // Both keys are cleared first so the count starts at zero whatever earlier runs left.
        redisUtil.del(count);
        redisUtil.del(cooling);
        SmsStrategyAdapter adapter = new SmsStrategyAdapter(redisUtil, 2, 30);

        assertThat(adapter.handler(mobile)).isTrue();
        assertThat(redisUtil.get(count)).isEqualTo(1);
        // The ranges allow a second or two to pass; the day counter lives one day, 86400 s.
        assertThat(redis.getExpire(cooling)).isBetween(28L, 30L);
        assertThat(redis.getExpire(count)).isBetween(86398L, 86400L);

        assertThatThrownBy(() -> adapter.handler(mobile)).isInstanceOf(CustomException.class)
                .hasMessage("短时间内，请勿重复发送验证码！");
        // A refusal during cooling does not increment the count.
        assertThat(redisUtil.get(count)).isEqualTo(1);

        redisUtil.del(cooling);
        assertThat(adapter.handler(mobile)).isTrue();
        assertThat(redisUtil.get(count)).isEqualTo(2);

        redisUtil.del(cooling);
        // With cooling cleared, the third send hits the maximum of 2 and is refused without
        // counting or setting a new cooling key.
        assertThatThrownBy(() -> adapter.handler(mobile)).isInstanceOf(CustomException.class)
                .hasMessage("24小时内发送次数过多！");
        assertThat(redisUtil.get(count)).isEqualTo(2);
        assertThat(redisUtil.hasKey(cooling)).isFalse();
    }

    @Test
    void concurrentSendsPassTheCoolingOnceAndCountOnce() throws Exception {
        String mobile = "19900000024";
        String count = SmsStrategyAdapter.CODE_DAY_COUNT + mobile;
        redisUtil.del(count);
        redisUtil.del(SmsStrategyAdapter.CODE_COOLING + mobile);
        SmsStrategyAdapter adapter = new SmsStrategyAdapter(redisUtil, 5, 30);
        // All eight tasks wait on the latch so their handler calls start together; only one may
        // get past cooling and count, even though the maximum of 5 would allow more.
        CountDownLatch start = new CountDownLatch(1);
        AtomicInteger passed = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 8; i++) {
            pool.submit(() -> {
                start.await();
                try {
                    passed.addAndGet(adapter.handler(mobile) ? 1 : 0);
                } catch (CustomException e) {
                }
                return null;
            });
        }
        start.countDown();
        pool.shutdown();
        assertThat(pool.awaitTermination(10, TimeUnit.SECONDS)).isTrue();
        assertThat(passed).hasValue(1);
        assertThat(redisUtil.get(count)).isEqualTo(1);
    }
}
