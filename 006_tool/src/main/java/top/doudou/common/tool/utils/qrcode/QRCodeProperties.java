/*
 * Holds QR code output settings: the target folder, the image size, and the font size and style of
 * the text.
 */
package top.doudou.common.tool.utils.qrcode;

import lombok.Data;

/**
 * 二维码的配置:保存的文件夹、宽高、文字的字号与样式
 */
@Data
public class QRCodeProperties {

    private String path;

    private int width;

    private int height;

    private int font;

    private int fontStyle;
}
