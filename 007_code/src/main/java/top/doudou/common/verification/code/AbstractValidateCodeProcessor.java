/*
 * Base class for verification-code processors. create asks a generator bean, looked up by name,
 * for a code, hands it to the subclass's send, and then stores it with a configured expiry under a
 * key built by the storage strategy. validate rebuilds the same key from the incoming request,
 * compares the stored code with the request parameter and deletes the entry on a match. The code
 * type comes from the concrete subclass's simple class name. So create and validate must run on
 * the same subclass, with requests that give the same key: the same session and, for SMS, the same
 * mobile parameter.
 */
package top.doudou.common.verification.code;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.context.request.ServletWebRequest;

import top.doudou.common.verification.code.entity.ValidateCodeDo;
import top.doudou.common.verification.code.properties.ValidateCodeProperties;
import top.doudou.common.tool.exception.ValidateCodeException;

/**
 * 验证码处理器的抽象基类，所有种类的验证码处理都继承自它
 */
public abstract class AbstractValidateCodeProcessor<C extends ValidateCodeDo> implements ValidateCodeProcessor {
    // 日志加载器
    private static final Logger log = LoggerFactory.getLogger(AbstractValidateCodeProcessor.class);

    /**
     * Spring fills this map with every ValidateCodeGenerator bean, keyed by bean name. generate
     * looks up names made of the type in lower case plus "ValidateCodeGenerator", for example
     * "smsValidateCodeGenerator".
     */
    @Autowired
    /** 验证码生成器的集合(被收集到一个map中) */
    private Map<String, ValidateCodeGenerator> validateCodeGenerators;

    @Autowired
    private StorageStrategy<ValidateCodeDo> storageStrategy;

    @Autowired
    private ValidateCodeProperties validateCodeProperties;
    /**
     * Spring resolves this request against the current request of the calling thread. It is used
     * only by the no-argument validate.
     */
    @Autowired
    private HttpServletRequest request;

    /**
     * 创建校验码
     *
     * @param request
     * @param response
     */
    @Override
    public void create(HttpServletRequest request, HttpServletResponse response) {
        // 生成或创建验证码
        C validateCode = generate(request);
        // 发送校验码,发送失败时不保存
        send(request, response, validateCode);
        // 保存验证码
        save(request, validateCode);
    }

    /**
     * Uses the same order as the other create: generate, then send, then save. An exception thrown
     * from send leaves nothing stored.
     */
    @Override
    public void create(ServletWebRequest request) {
        // 生成或创建验证码
        C validateCode = generate(request.getRequest());
        // 发送校验码,发送失败时不保存
        send(request.getRequest(), request.getResponse(), validateCode);
        // 保存验证码
        save(request.getRequest(), validateCode);
    }

    /**
     * 生成校验码
     *
     * @return
     */
    private C generate(HttpServletRequest request) {
        // 根据处理器类名获取该验证码的类型是SMS还是IMAGE
        String type = getValidateCodeType(request).toString().toLowerCase();
        // 拼接验证码生成器名称
        String generatorName = type + ValidateCodeGenerator.class.getSimpleName();
        // 获取验证码生成器
        ValidateCodeGenerator validateCodeGenerator = validateCodeGenerators.get(generatorName);
        // If no generator bean has that name, creation stops before anything is sent or stored.
        if (validateCodeGenerator == null) {
            throw new ValidateCodeException("验证码生成器" + generatorName + "不存在");
        }
        // 生成验证码
        return (C) validateCodeGenerator.generate(request);
    }

    /**
     * 保存校验码
     *
     * @param request
     * @param validateCode
     */
    private void save(HttpServletRequest request, C validateCode) {
        // 判断是SMS还是IMAGE
        ValidateCodeType type = getValidateCodeType(request);
        // 生成主键
        String key = storageStrategy.createKey(request, type);
        log.info("---->  key  :{}", key);
        // For a type other than SMS or IMAGE, the value passed to the store as the expiry stays 0.
        int expireIn = 0;
        if (ValidateCodeType.SMS.equals(type)) {
            // 短信验证码的有效时间
            expireIn = validateCodeProperties.getSms().getExpireIn();
        } else if (ValidateCodeType.IMAGE.equals(type)) {
            // 图形验证码的有效时间
            expireIn = validateCodeProperties.getImage().getExpireIn();
        }
        storageStrategy.save(key, validateCode, expireIn);
    }

    /**
     * 发送校验码，由子类实现
     *
     * @param request
     * @param response
     * @param validateCode
     */
    protected abstract void send(HttpServletRequest request, HttpServletResponse response, C validateCode);

    /**
     * 根据处理器的类名获取校验码的类型
     *
     * @return
     */
    private ValidateCodeType getValidateCodeType(HttpServletRequest request) {
        // A subclass named SmsCodeProcessor yields "Sms", which is upper-cased to SMS. A class
        // name without "CodeProcessor" is kept whole, and a result that names no ValidateCodeType
        // constant makes valueOf throw IllegalArgumentException. The request argument is not read.
        String type = StringUtils.substringBefore(getClass().getSimpleName(), "CodeProcessor");
        return ValidateCodeType.valueOf(type.toUpperCase());
    }

    /**
     * 校验验证码
     *
     * @param request
     */
    @Override
    public void validate(HttpServletRequest request) {
        // 获取验证码类型是短信还是图片
        ValidateCodeType processorType = getValidateCodeType(request);
        // The key is built the same way as in save, so the lookup only finds the code when the
        // session and, for SMS, the mobile parameter match those used at creation.
        String key = storageStrategy.createKey(request, processorType);
        // 获取校验码
        ValidateCodeDo validateCodeDo = storageStrategy.get(key);
        String codeInRequest;
        try {
            // A missing parameter comes back as null here and is then rejected by the blank check
            // below.
            codeInRequest = ServletRequestUtils.getStringParameter(request,
                    processorType.getParamNameOnValidate());
        } catch (ServletRequestBindingException e) {
            throw new ValidateCodeException("验证码为空");
        }
        if (StringUtils.isBlank(codeInRequest)) {
            throw new ValidateCodeException("验证码值不能为空");
        }

        // A null entry covers both a code that was never stored and one the store no longer
        // returns, and both get the same message.
        if (validateCodeDo == null || !StringUtils.equals(validateCodeDo.getCode(), codeInRequest)) {
            throw new ValidateCodeException("验证码错误或者已过期");
        }

        // The entry is deleted only after a match, so each code works once, and a wrong value
        // leaves it in place for another try.
        storageStrategy.delete(key);
    }

    @Override
    public void validate() {
        // Delegates with the injected request, so this only works while a request is being handled
        // on the current thread.
        validate(request);
    }
}
