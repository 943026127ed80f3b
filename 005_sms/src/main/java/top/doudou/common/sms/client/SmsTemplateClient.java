/*
 * Adds, deletes, queries and modifies SMS templates over the same request path as the other
 * clients. Each call uses a fresh AliClientClient, builds a request for the named action, sends
 * the template fields as query parameters and parses the reply into the given class. Any Code
 * other than OK is thrown as an exception. Delete and query identify a template only by its code,
 * while add and modify send type, name, content and remark.
 */
package top.doudou.common.sms.client;

import com.aliyuncs.CommonRequest;

import top.doudou.common.sms.details.entity.SmsTemplateAddDto;
import top.doudou.common.sms.details.entity.SmsTemplateUpdateDto;
import top.doudou.common.sms.details.entity.back.template.QueryTemplateReturnDto;
import top.doudou.common.sms.details.entity.back.template.SmsTemplateCodeReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

public class SmsTemplateClient {
    private ALiYunProperties properties;

    public SmsTemplateClient(ALiYunProperties properties){
        this.properties = properties;
    }

    /**
     * 添加短信模板
     * @methodName addSmsTemplate
     * @param smsTemplateAddDto
     * @return top.doudou.common.sms.entity.back.template.SmsTemplateCodeReturnDto
     */
    public SmsTemplateCodeReturnDto addSmsTemplate(SmsTemplateAddDto smsTemplateAddDto){
        // Add sends no TemplateCode, unlike modify; its reply is parsed into the same
        // SmsTemplateCodeReturnDto class that delete and modify use.
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("AddSmsTemplate");
        // The type is sent as text, so a type of 0 is sent as "0".
        request.putQueryParameter("TemplateType", String.valueOf(smsTemplateAddDto.getTemplateType()));
        request.putQueryParameter("TemplateName", smsTemplateAddDto.getTemplateName());
        request.putQueryParameter("TemplateContent", smsTemplateAddDto.getTemplateContent());
        request.putQueryParameter("Remark",  smsTemplateAddDto.getRemark());
        return aliClientClient.callAliCloud(request, SmsTemplateCodeReturnDto.class);
    }


    /**
     * 删除短信模板
     * @methodName deleteSmsTemplate
     * @param templateCode
     * @return top.doudou.common.sms.entity.back.template.SmsTemplateCodeReturnDto
     */
    public SmsTemplateCodeReturnDto deleteSmsTemplate(String templateCode){
        // Deleting needs only the template code, and the reply is checked for Code OK like every
        // other call.
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("DeleteSmsTemplate");
        request.putQueryParameter("TemplateCode", templateCode);
        return aliClientClient.callAliCloud(request, SmsTemplateCodeReturnDto.class);
    }


    /**
     * 短信模板查询
     * @methodName querySmsTemplate
     * @param templateCode
     * @return top.doudou.common.sms.entity.back.template.QueryTemplateReturnDto
     */
    public QueryTemplateReturnDto querySmsTemplate(String templateCode){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySmsTemplate");
        // The reply lands in QueryTemplateReturnDto, which callAliCloud checks through that
        // class's getCode and getMessage.
        request.putQueryParameter("TemplateCode", templateCode);
        return aliClientClient.callAliCloud(request, QueryTemplateReturnDto.class);
    }


    /**
     * 修改短信模板
     * @methodName modifySmsTemplate
     * @param smsTemplateUpdateDto
     * @return top.doudou.common.sms.entity.back.template.SmsTemplateCodeReturnDto
     */
    public SmsTemplateCodeReturnDto modifySmsTemplate(SmsTemplateUpdateDto smsTemplateUpdateDto){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("ModifySmsTemplate");
        // Modify sends the same four fields as addSmsTemplate plus TemplateCode, which names the
        // template to change. Each field is sent as the DTO holds it, whether or not it changed.
        request.putQueryParameter("TemplateType", String.valueOf(smsTemplateUpdateDto.getTemplateType()));
        request.putQueryParameter("TemplateName", smsTemplateUpdateDto.getTemplateName());
        request.putQueryParameter("TemplateContent", smsTemplateUpdateDto.getTemplateContent());
        request.putQueryParameter("Remark",  smsTemplateUpdateDto.getRemark());
        request.putQueryParameter("TemplateCode", smsTemplateUpdateDto.getTemplateCode());
        return aliClientClient.callAliCloud(request, SmsTemplateCodeReturnDto.class);
    }

}
