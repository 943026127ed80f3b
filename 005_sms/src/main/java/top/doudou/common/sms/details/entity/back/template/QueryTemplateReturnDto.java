/*
 * The template query reply. Because callSuper is false, equals and hashCode ignore requestId, code
 * and message, while toString still prints them. createDate is kept as the provider's text and is
 * not parsed into a date. templateType and templateStatus stay raw integer codes.
 */
package top.doudou.common.sms.details.entity.back.template;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 短信模板查询接口响应
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class QueryTemplateReturnDto extends BaseAliReturnDto implements Serializable {
    @ApiModelProperty("短信模板CODE")
    private String templateCode;
    @ApiModelProperty("模板名称")
    private String templateName;
    @ApiModelProperty("模板内容")
    private String templateContent;
    @ApiModelProperty("短信类型(0验证码1短信通知2推广短信3国际/港澳台消息)")
    private Integer templateType;
    @ApiModelProperty("模板审核状态(0：审核中1：审核通过2：审核失败)")
    private Integer templateStatus;
    @ApiModelProperty("审核备注")
    private String reason;
    @ApiModelProperty("短信模板的创建日期和时间")
    private String createDate;
}
