/*
 * Holds the logo settings for a QR code. The border width is fixed at 2. logoPart divides the
 * image width to give the logo's side, so 4 on a 400-pixel code makes a 100-pixel logo.
 */
package top.doudou.common.tool.utils.qrcode;

import java.awt.Color;

import lombok.Data;

/**
 * 二维码Logo
 *
 */
@Data
public class LogoCodeConfig {

    /**
     * 默认边框颜色
     */
    public static final Color DEFAULT_BORDERCOLOR = Color.WHITE;
    /**
     * 默认边框宽度
     */
    public static final int DEFAULT_BORDER = 2;
    /**
     * 默认logo占比，1/4, 即logo为二维码宽度的1/4
     */
    public static final int DEFAULT_LOGOPART = 4;

    private final int border = DEFAULT_BORDER;
    private final Color borderColor;
    private final int logoPart;

    public LogoCodeConfig() {
        this(DEFAULT_BORDERCOLOR, DEFAULT_LOGOPART);
    }

    public LogoCodeConfig(Color borderColor, int logoPart) {
        this.borderColor = borderColor;
        this.logoPart = logoPart;
    }


}
