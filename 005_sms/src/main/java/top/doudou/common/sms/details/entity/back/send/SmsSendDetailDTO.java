/*
 * Describes one sent SMS from a send-detail query: its content, recipient, carrier status code,
 * outside tracking id, send and receive times kept as strings, numeric status and template code.
 */
package top.doudou.common.sms.details.entity.back.send;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 短信发送的详细情况
 */
@Data
public class SmsSendDetailDTO implements Serializable {


    @ApiModelProperty(value = "短信内容")
    private String content;

    @ApiModelProperty(value = "运营商短信状态码(短信发送成功：DELIVERED)")
    private String errCode;

    @ApiModelProperty(value = "外部流水扩展字段")
    private String outId;

    @ApiModelProperty(value = "接收短信的手机号码")
    private String phoneNum;

    @ApiModelProperty(value = "短信接收日期和时间")
    private String receiveDate;

    @ApiModelProperty(value = "短信发送日期和时间")
    private String sendDate;


    /**
     * 1 means waiting for a receipt, 2 failed and 3 succeeded; errCode carries the carrier's own
     * status.
     */
    @ApiModelProperty(value = "短信发送状态(1等待回执2发送失败3发送成功)")
    private Long sendStatus;

    @ApiModelProperty(value = "短信模板ID(1等待回执2发送失败3发送成功)")
    private String templateCode;
}
