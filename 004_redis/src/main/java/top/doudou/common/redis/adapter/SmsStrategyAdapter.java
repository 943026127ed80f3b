package top.doudou.common.redis.adapter;

import io.swagger.annotations.ApiModelProperty;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import top.doudou.common.redis.RedisUtil;
import top.doudou.common.tool.exception.CustomException;

/**
 * @Description 验证码策略
 */
@Data
public class SmsStrategyAdapter {

    @ApiModelProperty("24h内同一手机号最多发送好多条短信")
    private int dayMax = 5;

    @ApiModelProperty("好多秒内不能重复发送")
    private int coolingTime = 20;

    private RedisUtil redisUtil;


    public static final String CODE_DAY_COUNT = "sms:code:count:";

    public static final String CODE_COOLING = "sms:code:cooling:";


    public SmsStrategyAdapter(RedisUtil redisUtil, int dayMax, int coolingTime) {
        this.dayMax = dayMax;
        this.coolingTime = coolingTime;
        this.redisUtil = redisUtil;
    }


    public boolean handler(String mobile) {
        String countKey = CODE_DAY_COUNT + mobile;

        if (redisUtil.hasKey(countKey)) {
            Integer sentCount = (Integer) redisUtil.get(countKey);
            // Refused once the stored count reaches dayMax: with the default 5, the sixth request
            // in the window throws.
            if (sentCount >= dayMax) {
                throw new CustomException("24小时内发送次数过多！");
            }
        }

        // 短时间内 防止重复发送
        String coolingKey = CODE_COOLING + mobile;
        // Set only if absent, in one step, so of concurrent requests only one passes; a request
        // refused here or above leaves both keys unchanged.
        if (!redisUtil.setIfAbsent(coolingKey, 1, coolingTime)) {
            throw new CustomException("短时间内，请勿重复发送验证码！");
        }
        // 同一手机号 24小时内受限制的 发送次数
        // Counted in one step; only the send that creates the count sets its one-day expiry.
        if (redisUtil.incr(countKey) == 1) {
            redisUtil.expire(countKey, 1L, TimeUnit.DAYS);
        }
        // Never returns false; every refusal is a thrown CustomException.
        return true;
    }


}
