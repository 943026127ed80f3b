/*
 * Holds one image with its height and width; the constructor takes the height before the width.
 */
package top.doudou.common.tool.file.image;

import java.awt.image.BufferedImage;
import java.io.Serializable;

import lombok.Data;

@Data
public class ImageDto implements Serializable {

    /**
     * 图片流
     */
    private BufferedImage bufferedImage;

    /**
     * 高度
     */
    private int height;

    /**
     * 宽度
     */
    private int width;

    public ImageDto(BufferedImage bufferedImage, int height, int width) {
        this.bufferedImage = bufferedImage;
        this.height = height;
        this.width = width;
    }
}
