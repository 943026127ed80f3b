package top.doudou.common.verification.code;

import javax.servlet.http.HttpServletRequest;

import top.doudou.common.verification.code.entity.ValidateCodeDo;

/**
 * 校验码生成器
 *
 */
public interface ValidateCodeGenerator {

    /**
     * 生成校验码
     *
     * @param request
     * @return
     */
    public ValidateCodeDo generate(HttpServletRequest request);
}
