/*
 * Finds the validate-code processor for a type name among all ValidateCodeProcessor beans, which
 * Spring injects as a map keyed by bean name.
 */
package top.doudou.common.verification.code.adapter;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.doudou.common.tool.exception.ValidateCodeException;
import top.doudou.common.verification.code.ValidateCodeProcessor;

/**
 * 按验证码类型找到对应的验证码处理器
 */
@Component
public class ValidateCodeProcessorAdapter {

    /** 验证码处理器的集合,key为bean的名称 */
    @Autowired
    private Map<String, ValidateCodeProcessor> validateCodeProcessors;

    /**
     * 类型小写后拼上"ValidateCodeProcessor"即处理器的bean名称,如sms对应smsValidateCodeProcessor
     */
    public ValidateCodeProcessor findValidateCodeProcessor(String type) {
        // The type is lower-cased first, so SMS and sms reach the same bean; a null type throws
        // NullPointerException here.
        String name = type.toLowerCase() + ValidateCodeProcessor.class.getSimpleName();
        ValidateCodeProcessor processor = validateCodeProcessors.get(name);
        if (processor == null) {
            throw new ValidateCodeException("验证码处理器" + name + "不存在");
        }
        return processor;
    }
}
