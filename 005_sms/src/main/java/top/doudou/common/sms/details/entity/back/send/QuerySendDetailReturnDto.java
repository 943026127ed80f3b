/*
 * Response to a send-detail query: the shared return fields plus a wrapper of per-message details
 * and a total count kept as text.
 */
package top.doudou.common.sms.details.entity.back.send;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

import java.io.Serializable;

import top.doudou.common.sms.details.entity.back.BaseAliReturnDto;

/**
 * 短信发送明细返回体
 */
@Data
@ToString(callSuper = true)
public class QuerySendDetailReturnDto extends BaseAliReturnDto implements Serializable {

    /**
     * A wrapper object whose list field holds the entries, not the list itself.
     */
    @ApiModelProperty(value = "发送的详情")
    private SmsSendDetailsDto smsSendDetailDTOs;

    @ApiModelProperty(value = "短信发送总条数")
    private String totalCount;

}
