/*
 * Response data for a signature query, adding the signature name, creation time, review note and
 * review status to the fields inherited from BaseAliReturnDto.
 */
package top.doudou.common.sms.details.entity.back.sign;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 短信签名查询接口响应
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class QuerySignReturnDto extends BaseAliReturnDto implements Serializable {
    @ApiModelProperty("短信签名")
    private String signName;
    @ApiModelProperty("短信签名的创建日期和时间")
    private String createDate;
    @ApiModelProperty("审核备注")
    private String reason;
    /**
     * Primitive int, so an unset value reads 0, the in-review code.
     */
    @ApiModelProperty("签名审核状态(0：审核中1：审核通过2：审核失败)")
    private int signStatus;
}
