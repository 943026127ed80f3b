/*
 * Sends SMS messages and queries their delivery records. Each public method builds its own
 * AliClientClient from the stored properties, starts a request for one API action and adds that
 * action's query parameters. It then passes the request to callAliCloud, which returns the reply
 * class or throws.
 */
package top.doudou.common.sms.details.client;

import com.aliyuncs.CommonRequest;
import com.google.gson.Gson;

import top.doudou.common.sms.details.entity.QuerySendDetailDto;
import top.doudou.common.sms.details.entity.SendSmsDto;
import top.doudou.common.sms.details.entity.back.send.QuerySendDetailReturnDto;
import top.doudou.common.sms.details.entity.back.send.SendSmsReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

/**
 * 短信发送类
 *
 */
public class SmsSendClient {

    /**
     * Region and credentials handed to each new AliClientClient.
     */
    private ALiYunProperties properties;

    public SmsSendClient(ALiYunProperties properties) {
        this.properties = properties;
    }

    /**
     * 发送短信
     * @param sendSmsDto
     * @return
     */
    public SendSmsReturnDto sendSms(SendSmsDto sendSmsDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("SendSms");
        // 手机号
        request.putQueryParameter("PhoneNumbers",sendSmsDto.getPhone());
        // 签名名称
        request.putQueryParameter("SignName",sendSmsDto.getSignName());
        // 模板code
        request.putQueryParameter("TemplateCode",sendSmsDto.getTemplateCode());
        // Temlate参数
        Gson gson = new Gson();
        // The template parameters are serialised to one JSON string; for example, a map with key
        // code and value 1234 becomes {"code":"1234"}.
        request.putQueryParameter("TemplateParam",gson.toJson(sendSmsDto.getTemplateParam()));
        return aliClientClient.callAliCloud(request,SendSmsReturnDto.class);
    }

    /**
     * 查询发送信息
     * @param querySendDetailDto
     * @return
     */
    public QuerySendDetailReturnDto querySendDetails(QuerySendDetailDto querySendDetailDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySendDetails");
        // 手机号
        request.putQueryParameter("PhoneNumber",querySendDetailDto.getPhone());
        // 发送日期
        request.putQueryParameter("SendDate",querySendDetailDto.getSendDate());
        // 发送条数
        request.putQueryParameter("PageSize",String.valueOf(querySendDetailDto.getPageSize()));
        // 当前页码
        request.putQueryParameter("CurrentPage",String.valueOf(querySendDetailDto.getCurrentPage()));
        return aliClientClient.callAliCloud(request,QuerySendDetailReturnDto.class);
    }

}
