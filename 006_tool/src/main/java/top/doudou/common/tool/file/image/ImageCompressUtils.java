/*
 * Scales image files down and writes each result beside its source. proportionalCompression checks
 * the suffix against IMAGE_TYPE, reads the image to learn its size, and derives a new file name
 * and target width. compressImage then redraws the picture at that size, keeping an alpha channel
 * only for png. defaultCompression produces two such copies.
 */
package top.doudou.common.tool.file.image;

import cn.hutool.core.io.FileUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.exception.CustomException;

public class ImageCompressUtils {

    private static final Logger log = LoggerFactory.getLogger(ImageCompressUtils.class);

    /**
     * The suffix must equal one entry of this list and is case-sensitive.
     */
    private static final String IMAGE_TYPE = "bmp,png,tif,gif，bmp,jpeg,BMP,PNG,TIF,GIF，BMP,JPEG,jpg,JPG";

    /**
     * Writes two files next to the original, so photo.jpg gives photo_0.25.jpg and photo_0.5.jpg;
     * the returned files are discarded.
     */
    public static void defaultCompression(File oldFile){
        // 压缩到原来的1/4
        proportionalCompression(oldFile, 0.25d);
        // 压缩到原来的1/2
        proportionalCompression(oldFile, 0.5d);
    }



    /**
     * 按照比例压缩,proportion表示比例
     *
     * @param oldFile
     * @return
     */
    public static File proportionalCompression(File oldFile, double proportion) {
        String suffix = FileUtil.getSuffix(oldFile);
        // The list is split on both ASCII and full-width commas, and the suffix must match
        // exactly, so "Jpeg" is rejected.
        if (!Arrays.asList(IMAGE_TYPE.split("[,，]")).contains(suffix)) {
            log.info("不是图片,不进行压缩");
            return null;
        }

        if (oldFile == null || proportion <= 0) {
            log.error("压缩图片失败，源文件为：{}，压缩的比例为：{}", oldFile.getName(), proportion);
            return null;
        }

        try {
            Image image = javax.imageio.ImageIO.read(oldFile);
            // ImageIO.read returns null when no registered reader accepts the file, so a non-image
            // with a matching suffix still stops here.
            if (image == null) {
                log.info("不是图片,不进行压缩");
                return null;
            }
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            // For proportion 0.25 on photo.jpg the name is photo_0.25.jpg in the same folder.
            // Repeating the call writes to the same name again.
            String newFileName = FileUtil.getPrefix(oldFile) + "_" + proportion + "." + FileUtil.getSuffix(oldFile);
            File newFile = new File(oldFile.getParentFile(), newFileName);
            // Only the width sets the size, since compressImage recomputes the height from it:
            // 800x600 at 0.25 gives 200 wide and 150 high.
            return compressImage(oldFile, newFile, (int) (w * proportion), (int) (h * proportion), 1f);
        } catch (IOException e) {
            log.error("压缩图片失败，源文件为：{}，压缩的比例为：{}", oldFile.getName(), proportion);
            throw new CustomException("压缩图片失败");
        }
    }

    /**
     * 指定宽度和高度压缩
     *
     * @param oldFile 压缩图片对象
     * @param newFile 压缩后图片对象
     * @param width   指定的宽度
     * @param height  指定的高度
     */
    public static File compressImage(File oldFile, File newFile, int width, int height, float quality) {
        if (oldFile == null) {
            log.error("压缩图片失败，源文件为：{}，宽度为：{}，高度为：{}", oldFile, width, height);
            return null;
        }

        try {
            Image srcImage = ImageIO.read(oldFile);
            if (srcImage == null) {
                log.error("压缩图片失败，源文件为：{}，宽度为：{}，高度为：{}", oldFile, width, height);
                return null;
            }
            int w = srcImage.getWidth(null);
            int h = srcImage.getHeight(null);

            // 根据参数，自动判断高宽，按照比例压缩
            if (width > 0) {
                double r1 = ((double) width) / w;
                height = (int) (h * r1);
            } else if (height > 0) {
                double r1 = ((double) height) / h;
                width = (int) (w * r1);
            }

            String srcImgPath = newFile.getAbsoluteFile().toString();
            String subfix = FileUtil.getSuffix(oldFile);
            BufferedImage buffImg = null;
            // png, PNG透明底的问题
            if ("png".equals(subfix) || "PNG".equals(subfix)) {
                buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            } else {
                buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            }

            // 绘制缩小后的图
            Graphics2D graphics = buffImg.createGraphics();
            graphics.setBackground(new Color(255, 255, 255));
            graphics.setColor(new Color(255, 255, 255));
            // 填充0，0，高度，宽度，背景色(png 不填充，保留透明)
            if (buffImg.getType() == BufferedImage.TYPE_INT_RGB) {
                // Non-png output gets a white fill first, so transparent source pixels come out
                // white rather than the RGB buffer's default black.
                graphics.fillRect(0, 0, width, height);
            }
            graphics.drawImage(srcImage.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            graphics.dispose();
            // The source suffix is passed as the format name, so the output keeps the source's
            // format.
            ImageIO.write(buffImg, subfix, new File(srcImgPath));
            return newFile;
        } catch (FileNotFoundException e) {
            log.error("图片没有找到");
            throw new CustomException("图片没有找到");
        } catch (IOException e) {
            log.error("压缩图片失败，源文件为：{}，宽度为：{}，高度为：{}", oldFile.getName(), width, height);
            throw new CustomException("压缩图片失败");
        }
    }

}
