/*
 * Fields shared by every provider reply. Callers check for success by comparing code with "OK", as
 * SmsClientPackageTest does.
 */
package top.doudou.common.sms.details.entity.back;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 阿里云返回值的公共部分
 *
 */
@Data
public class BaseAliReturnDto implements Serializable {

    @ApiModelProperty("请求ID")
    private String requestId;

    @ApiModelProperty("请求状态码(OK代表请求成功)")
    private String code;

    @ApiModelProperty("状态码的描述")
    private String message;
}
