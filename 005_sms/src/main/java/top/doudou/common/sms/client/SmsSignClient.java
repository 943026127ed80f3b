/*
 * Adds, deletes, modifies and queries SMS signatures. Each method builds a fresh AliClientClient
 * from the stored settings and asks it for a request with the matching action. It adds the
 * signature name and, for add and modify, also the source, remark and attached files, then returns
 * the parsed reply. A Code other than OK surfaces as an exception from callAliCloud.
 */
package top.doudou.common.sms.client;

import com.aliyuncs.CommonRequest;

import java.io.Serializable;

import org.apache.commons.collections.CollectionUtils;

import top.doudou.common.sms.details.entity.SignFileDto;
import top.doudou.common.sms.details.entity.SmsSignEditDto;
import top.doudou.common.sms.details.entity.back.sign.QuerySignReturnDto;
import top.doudou.common.sms.details.entity.back.sign.SmsSignReturnDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;

public class SmsSignClient implements Serializable {
    private ALiYunProperties properties;

    public SmsSignClient(ALiYunProperties properties){
        this.properties = properties;
    }


    /**
     * 短信签名添加
     * @param smsSignEditDto
     */
    public SmsSignReturnDto addSmsSign(SmsSignEditDto smsSignEditDto){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("AddSmsSign");
        request.putQueryParameter("SignName", smsSignEditDto.getSignName());
        // The source is sent in its text form, so a source of 0 becomes "0".
        request.putQueryParameter("SignSource", String.valueOf(smsSignEditDto.getSignSource()));
        request.putQueryParameter("Remark", smsSignEditDto.getRemark());
        // A null or empty file list adds no file parameters at all, so the request carries only
        // name, source and remark.
        if(CollectionUtils.isNotEmpty(smsSignEditDto.getSignFileList())){
            // Files are numbered from 1 in list order: two files give SignFileList.1.FileSuffix,
            // SignFileList.1.FileContents, SignFileList.2.FileSuffix and
            // SignFileList.2.FileContents.
            int i = 1;
            for(SignFileDto signFileDto:smsSignEditDto.getSignFileList()){
                request.putQueryParameter("SignFileList."+i+".FileSuffix", signFileDto.getFileSuffix());
                // The contents are passed on exactly as the DTO holds them; no encoding happens
                // here.
                request.putQueryParameter("SignFileList."+i+".FileContents", signFileDto.getFileContents());
                i++;
            }
        }
        return aliClientClient.callAliCloud(request, SmsSignReturnDto.class);
    }



    /**
     * 短信签名删除
     * @param signName
     */
    public SmsSignReturnDto deleteSmsSign(String signName){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("DeleteSmsSign");
        // Only the name identifies the signature to delete.
        request.putQueryParameter("SignName", signName);
        return aliClientClient.callAliCloud(request, SmsSignReturnDto.class);
    }


    /**
     * 短信签名修改
     * @param smsSignEditDto
     */
    public SmsSignReturnDto modifySmsSign(SmsSignEditDto smsSignEditDto){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("ModifySmsSign");
        request.putQueryParameter("SignName", smsSignEditDto.getSignName());
        request.putQueryParameter("SignSource", String.valueOf(smsSignEditDto.getSignSource()));
        request.putQueryParameter("Remark", smsSignEditDto.getRemark());
        // Uses the same file numbering as addSmsSign. Modify sends every field from the DTO again,
        // not only the ones that changed.
        if(CollectionUtils.isNotEmpty(smsSignEditDto.getSignFileList())){
            int i = 1;
            for(SignFileDto signFileDto:smsSignEditDto.getSignFileList()){
                request.putQueryParameter("SignFileList."+i+".FileSuffix", signFileDto.getFileSuffix());
                request.putQueryParameter("SignFileList."+i+".FileContents", signFileDto.getFileContents());
                i++;
            }
        }
        return aliClientClient.callAliCloud(request, SmsSignReturnDto.class);
    }


    /**
     * 短信签名查询
     * @param signName
     */
    public QuerySignReturnDto querySmsSign(String signName){
        AliClientClient aliClientClient = new AliClientClient(properties);
        CommonRequest request = aliClientClient.createCommonRequest("QuerySmsSign");
        // The reply is parsed into QuerySignReturnDto rather than SmsSignReturnDto, so that class
        // needs its own getCode and getMessage getters.
        request.putQueryParameter("SignName", signName);
        return aliClientClient.callAliCloud(request, QuerySignReturnDto.class);
    }

}
