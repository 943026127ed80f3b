/*
 * Keeps verification codes in Redis through RedisUtil and builds the keys that save, get and
 * delete use. A key is made from the request's session id and, for SMS, the mobile parameter. The
 * class is registered only when no bean named storageStrategy exists, so such a bean replaces it.
 */
package top.doudou.common.verification.code;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.stereotype.Component;

import top.doudou.common.redis.RedisUtil;
import top.doudou.common.verification.code.entity.ValidateCodeDo;
import top.doudou.common.tool.exception.CustomException;

/**
 * 通过redis的缓存系统来存取生成的验证码
 */

@Component
@ConditionalOnMissingBean(name = "storageStrategy")
public class RedisStorageStrategy implements StorageStrategy<ValidateCodeDo> {
    @Autowired
    private RedisUtil redisUtil;

    @Override
    public void save(String key, ValidateCodeDo value, int expire) {
        // expire is passed unchanged to RedisUtil.set.
        redisUtil.set(key, value, expire);
    }

    @Override
    public ValidateCodeDo get(String key) {
        // The cast relies on only ValidateCodeDo values being stored under these keys.
        return (ValidateCodeDo) redisUtil.get(key);
    }

    @Override
    public void delete(String key) {
        redisUtil.del(key);
    }

    @Override
    public String createKey(HttpServletRequest request, ValidateCodeType type) {
        // getSession() creates a session if none exists, so a first request still gets a key, tied
        // to the new session id.
        String sessionId = request.getSession().getId();

        if (ValidateCodeType.SMS.equals(type)) {
            String mobile = request.getParameter(CodeConstant.DEFAULT_PARAMETER_NAME_MOBILE);
            // With type SMS, mobile 123 and session abc, the key is VALIDATE_CODE_SMS_123_abc. A
            // missing mobile parameter puts the text null into the key.
            return KEY_PREFIX + type + SPLIT_SYMBOL + mobile + SPLIT_SYMBOL + sessionId;
        } else if (ValidateCodeType.IMAGE.equals(type)) {
            return KEY_PREFIX + type + SPLIT_SYMBOL + sessionId;
        }
        // Any other type, including null, is refused, because neither equals check above matches.
        throw new CustomException("暂时不支持该中类型：" + type);
    }
}
