/*
 * Default SMS code sender, registered only when no bean named smsCodeSender exists. Each call logs
 * the mobile number, reads the SMS settings from the validate-code properties, and hands the
 * number to a SmsStrategyAdapter built with the daily maximum and cooling time.
 */
package top.doudou.common.verification.code.sms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

import top.doudou.common.redis.RedisUtil;
import top.doudou.common.redis.adapter.SmsStrategyAdapter;
import top.doudou.common.sms.details.client.SmsSendClient;
import top.doudou.common.sms.details.properties.ALiYunProperties;
import top.doudou.common.verification.code.properties.SmsCodeProperties;
import top.doudou.common.verification.code.properties.ValidateCodeProperties;

/**
 * 默认短信验证码发送器[SmsStrategyAdapter]
 */
@Component
@ConditionalOnMissingBean(name = "smsCodeSender")
@EnableConfigurationProperties(ALiYunProperties.class)
public class DefaultSmsCodeSender implements SmsCodeSender {

	private static final Logger log = LoggerFactory.getLogger(DefaultSmsCodeSender.class);

	@Autowired
	private SmsSendClient smsSendClient;

	@Autowired
	private ValidateCodeProperties validateCodeProperties; // 验证码配置类

	@Autowired
	private RedisUtil redisUtil;

	@Override
	public void send(String mobile, String code) {
		log.info("默认发送短信验证码的方式     ------>  手机号:{}", mobile);

		SmsCodeProperties sms = validateCodeProperties.getSms();
		// 按每日上限和冷却时间处理该手机号
		SmsStrategyAdapter smsStrategyAdapter = new SmsStrategyAdapter(redisUtil, sms.getDayMax(), sms.getCoolingTime());
		// A new adapter is built on every call, so the limits used are the ones read from the
		// properties at that moment.
		smsStrategyAdapter.handler(mobile);
		// If handler throws, this success log is skipped.
		log.info("  发送成功 --》");
	}
}
