/*
 * Response data for adding an SMS template, carrying the assigned template code beside the
 * inherited common fields; equals and hashCode compare only templateCode, while toString includes
 * the parent.
 */
package top.doudou.common.sms.details.entity.back.template;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 添加模板返回值
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class SmsTemplateCodeReturnDto extends BaseAliReturnDto implements Serializable {

    @ApiModelProperty("短信模板CODE")
    private String templateCode;

}
