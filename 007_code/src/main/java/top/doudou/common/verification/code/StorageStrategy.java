package top.doudou.common.verification.code;

import javax.servlet.http.HttpServletRequest;

import top.doudou.common.verification.code.entity.ValidateCodeDo;

/**
 * 存储验证码的策略
 */
public interface StorageStrategy<T extends ValidateCodeDo> {
    /** 存储时的key前缀 */
    public static final String KEY_PREFIX = "VALIDATE_CODE_";
    /**
     * Joins the key parts, e.g. "VALIDATE_CODE_IMAGE_<sessionId>".
     */
    public static final String SPLIT_SYMBOL = "_";

    /**
     * 保存验证码
     *
     * @param key
     * @param validateCode
     * @param expire       过期时间
     */
    void save(String key, T validateCode, int expire);

    /**
     * 获取验证码
     *
     * @param key
     * @return
     */
    T get(String key);

    /**
     * 删除校验码
     *
     * @param key
     */
    void delete(String key);

    /**
     * 生成主键
     *
     * @param request
     * @param type
     * @return
     */
    String createKey(HttpServletRequest request, ValidateCodeType type);

}
