/*
 * The request body for applying for a new template. Swagger's required flag documents these fields
 * but enforces nothing, so a missing value is not rejected by these annotations.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 添加短信模板
 */
@Data
public class SmsTemplateAddDto implements Serializable {

    @ApiModelProperty(value = "短信类型(0验证码1短信通知2推广短信3国际/港澳台消息)", required = true)
    private Integer templateType;

    @ApiModelProperty(value = "模板名称", required = true)
    private String templateName;

    @ApiModelProperty(value = "模板内容", required = true)
    private String templateContent;

    @ApiModelProperty(value = "短信模板申请说明", required = true)
    private String remark;
}
