/*
 * Request body for updating a template: every add field is inherited, and templateCode picks the
 * template; toString includes the inherited fields.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

import java.io.Serializable;

/**
 * 短信模板更新
 */
@Data
@ToString(callSuper = true)
public class SmsTemplateUpdateDto extends SmsTemplateAddDto implements Serializable {

    @ApiModelProperty(value = "短信模板CODE")
    private String templateCode;

}
