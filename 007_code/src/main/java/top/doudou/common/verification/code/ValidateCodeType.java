/*
 * Each code type carries the request parameter name, taken from CodeConstant, under which a
 * submitted code of that type is read during validation.
 */
package top.doudou.common.verification.code;

/**
 * 验证码的类型
 */
public enum ValidateCodeType {
    /** 短信验证码 */
    SMS(CodeConstant.VALIDATE_CODE_SMS),
    /** 图片验证码 */
    IMAGE(CodeConstant.VALIDATE_CODE_IMAGE),
    /** 其他验证码 */
    OTHER(CodeConstant.VALIDATE_CODE_OTHER);

    /** 校验时从请求中读取验证码的参数名 */
    private final String paramNameOnValidate;

    ValidateCodeType(String paramNameOnValidate) {
        this.paramNameOnValidate = paramNameOnValidate;
    }

    public String getParamNameOnValidate() {
        return paramNameOnValidate;
    }
}
