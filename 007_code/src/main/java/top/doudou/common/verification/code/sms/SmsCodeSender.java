/*
 * Contract for delivering a verification code to a mobile number.
 */
package top.doudou.common.verification.code.sms;

/**
 * 短信验证码发送器
 */
public interface SmsCodeSender {

    void send(String mobile, String code);
}
