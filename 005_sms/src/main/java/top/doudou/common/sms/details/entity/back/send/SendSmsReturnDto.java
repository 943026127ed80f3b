/*
 * The send reply, adding the receipt id. toString includes the parent fields, but the equals and
 * hashCode from @Data compare only bizId.
 */
package top.doudou.common.sms.details.entity.back.send;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

import java.io.Serializable;

import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 发送短信返回体
 */
@Data
@ToString(callSuper = true)
public class SendSmsReturnDto extends BaseAliReturnDto implements Serializable {

    @ApiModelProperty(value = "发送回执ID")
    private String bizId;
}
