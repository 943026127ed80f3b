/*
 * Manages SMS signatures: add, modify, delete and query. Every method creates an AliClientClient
 * from the stored properties, builds a request for its action, fills in the signature fields and
 * lets callAliCloud send the request and map the reply. Add and modify put the same parameters and
 * differ only in the action name, so a change to the signature fields affects both.
 */
package top.doudou.common.sms.details.client;

import com.aliyuncs.CommonRequest;

import java.io.Serializable;

import org.apache.commons.collections.CollectionUtils;

import top.doudou.common.sms.details.entity.SignFileDto;
import top.doudou.common.sms.details.entity.SmsSignEditDto;
import top.doudou.common.sms.details.entity.back.sign.QuerySignReturnDto;
import top.doudou.common.sms.details.entity.back.sign.SmsSignReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

/**
 * 短信签名
 */
public class SmsSignClient implements Serializable {

    /**
     * Region and credentials; because the class is Serializable, this field is part of its
     * serialised form.
     */
    private ALiYunProperties properties;

    public SmsSignClient(ALiYunProperties properties) {
        this.properties = properties;
    }

    /**
     * 添加短信签名
     * @param smsSignEditDto 签名信息
     * @return 点击这一步骤，可以查看 SmsSignReturnDto 属性信息
     */
    public SmsSignReturnDto addSmsSign(SmsSignEditDto smsSignEditDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("AddSmsSign");
        request.putQueryParameter("SignName",smsSignEditDto.getSignName());
        // The source value is sent as its decimal text through String.valueOf.
        request.putQueryParameter("SignSource",String.valueOf(smsSignEditDto.getSignSource()));
        request.putQueryParameter("Remark",smsSignEditDto.getRemark());
        // A null or empty file list adds no file parameters; otherwise files are numbered from 1
        // in list order, so two files give SignFileList.1.FileSuffix, SignFileList.1.FileContents,
        // SignFileList.2.FileSuffix and SignFileList.2.FileContents.
        if (CollectionUtils.isNotEmpty(smsSignEditDto.getSignFileList())) {
            int i = 1;
            for (SignFileDto signFileDto : smsSignEditDto.getSignFileList()) {
                request.putQueryParameter("SignFileList."+i+".FileSuffix",signFileDto.getFileSuffix());
                request.putQueryParameter("SignFileList."+i+".FileContents",signFileDto.getFileContents());
                i++;
            }
        }
        return aliClientClient.callAliCloud(request,SmsSignReturnDto.class);
    }

    /**
     * 删除短信签名
     * @param signName 签名名称
     * @return
     */
    public SmsSignReturnDto deleteSmsSign(String signName) {
        // Deletion needs only the signature name.
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("DeleteSmsSign");
        request.putQueryParameter("SignName",signName);
        return aliClientClient.callAliCloud(request,SmsSignReturnDto.class);
    }

    /**
     * 修改短信签名
     * @param smsSignEditDto
     * @return
     */
    public SmsSignReturnDto modifySmsSign(SmsSignEditDto smsSignEditDto) {
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("ModifySmsSign");
        request.putQueryParameter("SignName",smsSignEditDto.getSignName());
        request.putQueryParameter("SignSource",String.valueOf(smsSignEditDto.getSignSource()));
        request.putQueryParameter("Remark",smsSignEditDto.getRemark());
        // Same numbering as in addSmsSign: the counter starts at 1 and rises once per file, so
        // both keys of one file share its index.
        if (CollectionUtils.isNotEmpty(smsSignEditDto.getSignFileList())) {
            int i = 1;
            for (SignFileDto signFileDto : smsSignEditDto.getSignFileList()) {
                request.putQueryParameter("SignFileList."+i+".FileSuffix",signFileDto.getFileSuffix());
                request.putQueryParameter("SignFileList."+i+".FileContents",signFileDto.getFileContents());
                i++;
            }
        }
        return aliClientClient.callAliCloud(request,SmsSignReturnDto.class);
    }

    /**
     * 查询短信签名
     * @param signName
     * @return
     */
    public QuerySignReturnDto querySmsSign(String signName) {
        // Unlike the other methods here, the query maps its reply to QuerySignReturnDto.
        AliClientClient aliClientClient = new AliClientClient(this.properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySmsSign");
        request.putQueryParameter("SignName",signName);
        return aliClientClient.callAliCloud(request,QuerySignReturnDto.class);
    }

}
