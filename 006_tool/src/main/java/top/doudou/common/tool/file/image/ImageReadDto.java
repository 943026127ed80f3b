/*
 * Groups ImageDto entries with their widest width and summed height, both set by callers.
 */
package top.doudou.common.tool.file.image;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ImageReadDto implements Serializable {
    private List<ImageDto> imageDtoList;

    /**
     * 所有图片最大的宽度
     */
    private int maxWidth;

    /**
     * 所有图片高度的总和
     */
    private int totalHeight;
}
