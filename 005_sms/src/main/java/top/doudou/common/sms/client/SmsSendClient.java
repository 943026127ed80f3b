/*
 * Sends SMS messages and queries their delivery records. Each call builds a fresh AliClientClient
 * from the stored settings, fills in the action's query parameters and returns the parsed reply,
 * or throws if the reply Code is not OK.
 */
package top.doudou.common.sms.client;

import com.aliyuncs.CommonRequest;
import com.google.gson.Gson;

import top.doudou.common.sms.details.entity.QuerySendDetailDto;
import top.doudou.common.sms.details.entity.SendSmsDto;
import top.doudou.common.sms.details.entity.back.send.QuerySendDetailReturnDto;
import top.doudou.common.sms.details.entity.back.send.SendSmsReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

public class SmsSendClient{
    private ALiYunProperties properties;

    public SmsSendClient(ALiYunProperties properties){
        this.properties = properties;
    }


    /**
     * 发送短信
     * @methodName sendSms
     * @param sendSmsDto
     * @return top.doudou.common.sms.entity.back.send.SendSmsReturnDto
     */
    public SendSmsReturnDto sendSms(SendSmsDto sendSmsDto){
        // A new helper is made for each call, so the only state shared between calls is the
        // properties object given to the constructor.
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("SendSms");
        request.putQueryParameter("PhoneNumbers", sendSmsDto.getPhone());
        request.putQueryParameter("SignName", sendSmsDto.getSignName());
        request.putQueryParameter("TemplateCode", sendSmsDto.getTemplateCode());
        Gson gson = new Gson();
        // The template variables go as one JSON string: a map holding code=1234 becomes
        // {"code":"1234"}, and a null value becomes the text null.
        request.putQueryParameter("TemplateParam", gson.toJson(sendSmsDto.getTemplateParam()));
        return aliClientClient.callAliCloud(request,SendSmsReturnDto.class);
    }


    /**
     * 查询短信发送详情
     * @methodName querySendDetails
     * @param querySendDetailDto
     * @return top.doudou.common.sms.entity.back.send.QuerySendDetailReturnDto
     */
    public QuerySendDetailReturnDto querySendDetails(QuerySendDetailDto querySendDetailDto){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySendDetails");
        // The query uses the singular key PhoneNumber, while sendSms uses PhoneNumbers.
        request.putQueryParameter("PhoneNumber", querySendDetailDto.getPhone());
        request.putQueryParameter("SendDate", querySendDetailDto.getSendDate());
        // Paging numbers are sent as text; for example, a page size of 10 becomes the parameter
        // value "10".
        request.putQueryParameter("PageSize",  String.valueOf(querySendDetailDto.getPageSize()));
        request.putQueryParameter("CurrentPage",  String.valueOf(querySendDetailDto.getCurrentPage()));
        return aliClientClient.callAliCloud(request, QuerySendDetailReturnDto.class);
    }


}
