/*
 * A query for messages sent to one phone on one day, paged by pageSize and currentPage. The
 * package test passes today's date in BASIC_ISO_DATE form, with page 1 and size 10.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 查询短信发送明细DTO
 */
@Data
public class QuerySendDetailDto implements Serializable {

    @ApiModelProperty(value = "接收短信的手机号码", required = true)
    private String phone;

    @ApiModelProperty(value = "短信发送日期(yyyyMMdd)", required = true)
    private String sendDate;

    @ApiModelProperty(value = "每页显示的短信记录数量", required = true)
    private Long pageSize;

    @ApiModelProperty(value = "当前页码", required = true)
    private Long currentPage;
}
