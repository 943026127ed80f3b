/*
 * Response data for signature operations, carrying only the signature name beside the common
 * fields inherited from BaseAliReturnDto; equality ignores those inherited fields.
 */
package top.doudou.common.sms.details.entity.back.sign;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 短信签名信息返回值实例
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class SmsSignReturnDto extends BaseAliReturnDto implements Serializable {

    @ApiModelProperty("签名名称")
    private String signName;
}
