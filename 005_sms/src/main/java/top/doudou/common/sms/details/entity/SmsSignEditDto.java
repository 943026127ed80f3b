/*
 * Request body for applying for an SMS signature: the numeric source category, the name, a remark
 * and the proof files. The required flags appear only in the API docs and are not enforced here.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 添加签名DTO
 */
@Data
public class SmsSignEditDto implements Serializable {

    /**
     * Only codes 0 to 5 are described; null or any other value passes through unchecked.
     */
    @ApiModelProperty(value = "签名来源(0企事业单位的全称或简称1工信部备案网站的全称或简称2APP应用的全称或简称3公众号或小程序的全称或简称4电商平台店铺名的全称或简称5商标名的全称或简称)", required = true)
    private Integer signSource;


    @ApiModelProperty(value = "签名名称", required = true)
    private String signName;


    @ApiModelProperty(value = "短信签名申请说明(请在申请说明中详细描述您的业务使用场景，申请工信部备案网站的全称或简称请在此处填写域名，长度不超过200个字符。)", required = true)
    private String remark;


    @ApiModelProperty(value = "签名的证明文件", required = true)
    private List<SignFileDto> signFileList;
}
