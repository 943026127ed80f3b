/*
 * Reads the target mobile number from the current request and passes it, with the generated code
 * from ValidateCodeDo, to whichever SmsCodeSender bean is injected.
 */
package top.doudou.common.verification.code.sms;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.ServletRequestUtils;

import top.doudou.common.verification.code.AbstractValidateCodeProcessor;
import top.doudou.common.verification.code.CodeConstant;
import top.doudou.common.verification.code.entity.ValidateCodeDo;
import top.doudou.common.tool.exception.CustomException;

/**
 * 短信验证码处理器
 */
@Component("smsValidateCodeProcessor")
public class SmsCodeProcessor extends AbstractValidateCodeProcessor<ValidateCodeDo> {

	/**
	 * 短信验证码发送器
	 */
	@Autowired
	private SmsCodeSender smsCodeSender;

	@Override
	protected void send(HttpServletRequest request, HttpServletResponse response, ValidateCodeDo validateCodeDo) {
		//获取手机号
		String mobile = null;
		try {
			// getRequiredStringParameter throws ServletRequestBindingException when the mobile
			// parameter is absent, so the sender is reached only with a value.
			mobile = ServletRequestUtils.getRequiredStringParameter(request, CodeConstant.DEFAULT_PARAMETER_NAME_MOBILE);
			smsCodeSender.send(mobile, validateCodeDo.getCode());
		} catch (ServletRequestBindingException e) {
			// The binding failure is wrapped in CustomException and rethrown, which stops the
			// send.
			throw new CustomException(e);
		}
	}
}
