package top.doudou.common.verification.code.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 存放在redis中的验证码
 */
@Data
public class ValidateCodeDo implements Serializable {

    /** 验证码 */
    private String code;
}
