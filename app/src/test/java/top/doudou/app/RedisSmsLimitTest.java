package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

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
        redisUtil.del(count);
        redisUtil.del(cooling);
        SmsStrategyAdapter adapter = new SmsStrategyAdapter(redisUtil, 2, 30);

        assertThat(adapter.handler(mobile)).isTrue();
        assertThat(redisUtil.get(count)).isEqualTo(1);
        assertThat(redis.getExpire(cooling)).isBetween(28L, 30L);
        assertThat(redis.getExpire(count)).isBetween(86398L, 86400L);

        assertThatThrownBy(() -> adapter.handler(mobile)).isInstanceOf(CustomException.class)
                .hasMessage("短时间内，请勿重复发送验证码！");
        assertThat(redisUtil.get(count)).isEqualTo(1);

        redisUtil.del(cooling);
        assertThat(adapter.handler(mobile)).isTrue();
        assertThat(redisUtil.get(count)).isEqualTo(2);

        redisUtil.del(cooling);
        assertThatThrownBy(() -> adapter.handler(mobile)).isInstanceOf(CustomException.class)
                .hasMessage("24小时内发送次数过多！");
        assertThat(redisUtil.get(count)).isEqualTo(2);
        assertThat(redisUtil.hasKey(cooling)).isFalse();
    }
}
