/*
 * Manages SMS templates: add, modify, delete and query. Each method makes its own AliClientClient
 * from the stored properties, starts a request for one action and adds the template fields. It
 * returns the reply mapped by callAliCloud, which throws when the reply code is not OK. Add,
 * delete and modify map to SmsTemplateCodeReturnDto, and only query uses QueryTemplateReturnDto.
 */
package top.doudou.common.sms.details.client;

import com.aliyuncs.CommonRequest;

import top.doudou.common.sms.details.entity.SmsTemplateAddDto;
import top.doudou.common.sms.details.entity.SmsTemplateUpdateDto;
import top.doudou.common.sms.details.entity.back.template.QueryTemplateReturnDto;
import top.doudou.common.sms.details.entity.back.template.SmsTemplateCodeReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

/**
 * 短信模板
 *
 */
public class SmsTemplateClient {

    /**
     * Region and credentials passed to every AliClientClient this class creates.
     */
    private ALiYunProperties properties;

    public SmsTemplateClient(ALiYunProperties properties) {
        this.properties = properties;
    }

    /**
     * 添加短信模板
     * @param smsTemplateAddDto
     * @return
     */
    public SmsTemplateCodeReturnDto addSmsTemplate(SmsTemplateAddDto smsTemplateAddDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("AddSmsTemplate");
        // The template type goes out as decimal text through String.valueOf, and no TemplateCode
        // is sent when adding.
        request.putQueryParameter("TemplateType",String.valueOf(smsTemplateAddDto.getTemplateType()));
        request.putQueryParameter("TemplateName",smsTemplateAddDto.getTemplateName());
        request.putQueryParameter("TemplateContent",smsTemplateAddDto.getTemplateContent());
        request.putQueryParameter("Remark",smsTemplateAddDto.getRemark());
        return aliClientClient.callAliCloud(request,SmsTemplateCodeReturnDto.class);
    }

    /**
     * 删除短信模板
     * @param templateCode 模板code
     * @return
     */
    public SmsTemplateCodeReturnDto deleteSmsTemplate(String templateCode) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("DeleteSmsTemplate");
        // Delete identifies the template only by its code.
        request.putQueryParameter("TemplateCode",templateCode);
        return aliClientClient.callAliCloud(request,SmsTemplateCodeReturnDto.class);
    }

    /**
     * 查询短信模板
     * @param templateCode 模板code
     * @return
     */
    public QueryTemplateReturnDto querySmsTemplate(String templateCode) {
        // Query has the same request shape as delete and differs only in the action name and reply
        // class.
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySmsTemplate");
        request.putQueryParameter("TemplateCode",templateCode);
        return aliClientClient.callAliCloud(request,QueryTemplateReturnDto.class);
    }

    /**
     * 修改短信模板信息
     * @param smsTemplateUpdateDto
     * @return
     */
    public SmsTemplateCodeReturnDto modifySmsTemplate(SmsTemplateUpdateDto smsTemplateUpdateDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("ModifySmsTemplate");
        // Modify sends the same four fields as addSmsTemplate plus TemplateCode, which names the
        // template.
        request.putQueryParameter("TemplateType",String.valueOf(smsTemplateUpdateDto.getTemplateType()));
        request.putQueryParameter("TemplateName",smsTemplateUpdateDto.getTemplateName());
        request.putQueryParameter("TemplateContent",smsTemplateUpdateDto.getTemplateContent());
        request.putQueryParameter("Remark",smsTemplateUpdateDto.getRemark());
        request.putQueryParameter("TemplateCode",smsTemplateUpdateDto.getTemplateCode());
        return aliClientClient.callAliCloud(request,SmsTemplateCodeReturnDto.class);
    }

}
