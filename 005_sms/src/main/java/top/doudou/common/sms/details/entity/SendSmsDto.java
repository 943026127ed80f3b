/*
 * A request to send one templated message. The keys of templateParam match the ${name}
 * placeholders, as code=4321 fills ${code} in the package test. required=true only marks the field
 * in the Swagger docs.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * 发送短信DTO
 */
@Data
public class SendSmsDto implements Serializable {

    @ApiModelProperty(value = "接收短信的手机号码", required = true)
    private String phone;

    @ApiModelProperty(value = "短信签名名称", required = true)
    private String signName;

    @ApiModelProperty(value = "短信模板CODE", required = true)
    private String templateCode;

    @ApiModelProperty(value = "短信模板变量")
    private Map<String, String> templateParam;
}
