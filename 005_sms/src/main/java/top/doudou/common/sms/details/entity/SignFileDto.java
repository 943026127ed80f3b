/*
 * Holds one proof file for an SMS signature application: its image suffix and its Base64 text, set
 * through Lombok setters or the two-argument constructor.
 */
package top.doudou.common.sms.details.entity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 签名的证明文件
 */
@Data
public class SignFileDto implements Serializable {

    @ApiModelProperty(value = "签名的证明文件格式，支持上传多张图片。当前支持jpg、png、gif或jpeg格式的图片")
    private String fileSuffix;


    @ApiModelProperty(value = "签名的资质证明文件经base64编码后的字符串。图片不超过2 MB。")
    private String fileContents;


    public SignFileDto() {

    }

    public SignFileDto(String fileSuffix, String fileContents) {
        this.fileSuffix = fileSuffix;
        this.fileContents = fileContents;
    }
}
