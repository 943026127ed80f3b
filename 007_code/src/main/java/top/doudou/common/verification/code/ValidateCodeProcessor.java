package top.doudou.common.verification.code;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.ServletWebRequest;

/**
 * 验证码处理
 *
 */
public interface ValidateCodeProcessor {

    /**
     * 验证码放入session时的前缀
     */
    String SESSION_KEY_PREFIX = "SESSION_KEY_FOR_CODE_";

    /**
     * 创建校验码
     *
     * @param request
     * @param response
     */
    void create(HttpServletRequest request, HttpServletResponse response);

    /**
     * 创建校验码
     *
     * @param request
     */
    void create(ServletWebRequest request);

    /**
     * 校验验证码
     *
     * @param request
     */
    void validate(HttpServletRequest request);

    /**
     * 校验验证码
     */
    void validate();
}
