/*
 * Makes SMS codes as random digit strings and returns each in a new ValidateCodeDo. The length is
 * read from ValidateCodeProperties on every call, so a changed setting applies to the next code.
 */
package top.doudou.common.verification.code.sms;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.doudou.common.verification.code.ValidateCodeGenerator;
import top.doudou.common.verification.code.entity.ValidateCodeDo;
import top.doudou.common.verification.code.properties.ValidateCodeProperties;

/**
 * 短信验证码生成器:生成配置长度的随机数字
 */
@Component("smsValidateCodeGenerator")
public class SmsCodeGenerator implements ValidateCodeGenerator {

	@Autowired
	private ValidateCodeProperties validateCodeProperties;

	@Override
	public ValidateCodeDo generate(HttpServletRequest request) {
		ValidateCodeDo validateCodeDo = new ValidateCodeDo();
		// randomNumeric may put zeros first, and the String keeps them, so with length 6 a value
		// such as 004719 is possible; a negative length throws IllegalArgumentException.
		validateCodeDo.setCode(RandomStringUtils.randomNumeric(validateCodeProperties.getSms().getLength()));
		return validateCodeDo;
	}
}
