package top.doudou.common.tool.utils.qrcode;

import cn.hutool.core.date.DateUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ExceptionUtils;

/**
 * 二维码设置
 *
 */
public class QRCodeUtils {

    private static final Logger log = LoggerFactory.getLogger(QRCodeUtils.class);

    private static String QR_CODE = "QR_CODE";
    private static String QR_CODE_LOGO = "QR_CODE_LOGO";
    private static String QR_CODE_LOGO_WORDS = "QR_CODE_LOGO_WORDS";

    private static final String MARK_A = "A";
    private static final String MARK_W = "W";
    private static final String MARK_L = "L";

    private static ConcurrentHashMap<String, Date> map = new ConcurrentHashMap<>();

    /**
     *      * 创建二维码
     *      *
     *      * @param content 字符串
     *      * @param path    生成路径
     *      * @param width   宽度
     *      * @param height  高度
     *      * @return 文件
     * 
     */
    public static File generateQRCodeImage(String content, String path, int width, int height) throws WriterException, IOException, CustomException {
        // The file name is "A" plus a timestamp with a .jpg extension, matching the "jpeg" format
        // passed to MatrixToImageWriter.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Map hints = getHints();
        BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        String saveFileName = getRandomFileName(QR_CODE, MARK_A) + ".jpg";
        File qrcFile = new File(path, saveFileName);
        MatrixToImageWriter.writeToPath(bitMatrix, "jpeg", qrcFile.toPath());
        return qrcFile;
    }

    /**
     * 创建二维码
     *
     * @param content 字符串
     * @param qrCodeProperties 属性配置
     * @return 文件
     */
    public static File generateQRCodeImage(String content, QRCodeProperties qrCodeProperties) throws WriterException, IOException, CustomException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Map hints = getHints();
        BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, qrCodeProperties.getWidth(), qrCodeProperties.getHeight(), hints);
        String saveFileName = getRandomFileName(QR_CODE, MARK_A) + ".jpg";
        File qrcFile = new File(qrCodeProperties.getPath(), saveFileName);
        MatrixToImageWriter.writeToPath(bitMatrix, "jpeg", qrcFile.toPath());
        return qrcFile;
    }


    /**
     * Level H error correction lets the code still decode when part of it is covered, which the
     * centred logo relies on. UTF-8 lets non-ASCII content encode. MARGIN 1 keeps a one-module
     * quiet zone.
     */
    private static Map getHints() {
        Map hints = new HashMap();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        return hints;
    }


    /**
     * 将logo生成在二维码中心
     *
     * @param content 字符串
     * @param path    生成路径
     * @param width   宽度
     * @param height  高度
     * @param logoPath logo路径
     * @return 文件
     */
    public static File generateQRCodeImage(String content, String path, int width, int height, String logoPath) throws WriterException, IOException, CustomException {
        // First writes the plain code, then a second file with the logo. Both files stay in path.
        File file = generateQRCodeImage(content, path, width, height);
        log.info("开始生成二维码存放在本地的位置：" + file.getPath());

        LogoCodeConfig logoCodeConfig = new LogoCodeConfig();
        return addLogo_QRCode(file, new File(logoPath), logoCodeConfig, path);
    }

    /**
     * 将logo生成在二维码中心
     *
     * @param content 字符串
     * @param logoPath logo路径
     * @param qrCodeProperties 属性配置
     * @return 文件
     */
    public static File generateQRCodeImage(String content, String logoPath, QRCodeProperties qrCodeProperties) throws WriterException, IOException, CustomException {
        // These checks run before anything is encoded, so bad input leaves no files behind.
        if (StringUtils.isBlank(logoPath)) {
            throw new CustomException("logo路径不存在");
        }
        if (!new File(qrCodeProperties.getPath()).isDirectory()) {
            throw new CustomException("path路径错误,path只能为文件夹不能为文件");
        }
        return QRCodeUtils.generateQRCodeImage(content, qrCodeProperties.getPath(), qrCodeProperties.getWidth(), qrCodeProperties.getHeight(), logoPath);
    }

    /**
     * 将logo生成在二维码中心,并添加文字
     *
     * @param content 字符串
     * @param path    生成路径
     * @param width   宽度
     * @param height  高度
     * @param logoPath logo路径
     * @param font 字号大小
     * @param fontStyle 字体样式：0-普通；1-加粗；2-斜体；3-加粗斜体
     * @param message 具体内容
     * @return 文件
     */
    public static File generateQRCodeImage(String content, String path, int width, int height, String logoPath, int font, int fontStyle, String message) throws WriterException, IOException, CustomException {
        // Leaves three files in path: the plain code, the code with the logo, and this one with
        // the text.
        File file = generateQRCodeImage(content, path, width, height, logoPath);
        File file1 = new File(path, getRandomFileName(QR_CODE_LOGO_WORDS, MARK_W) + ".jpg");
        pressText(message, file1, file, fontStyle, Color.BLUE, font, width, height);
        return file1;
    }

    /**
     * 将logo生成在二维码中心,并添加文字
     *
     * @param content 字符串
     * @param logoPath logo路径
     * @param message 具体内容
     * @param qrCodeProperties 属性配置
     * @return 文件
     */
    public static File generateQRCodeImage(String content, String logoPath, String message, QRCodeProperties qrCodeProperties) throws WriterException, IOException, CustomException {
        File file = generateQRCodeImage(content, qrCodeProperties.getPath(), qrCodeProperties.getWidth(), qrCodeProperties.getHeight(), logoPath);
        File file1 = new File(qrCodeProperties.getPath(), getRandomFileName(QR_CODE_LOGO_WORDS, MARK_W) + ".jpg");
        pressText(message, file1, file, qrCodeProperties.getFontStyle(), Color.BLUE, qrCodeProperties.getFont(), qrCodeProperties.getWidth(), qrCodeProperties.getHeight());
        return file1;
    }

    /**
     * 给二维码图片添加Logo
     *
     * @param qrPic  二维码路径
     * @param logoPic logo路径
     * @param logoCodeConfig logo配置
     * @param path 新文件生成的路径
     * @return file
     */
    public static File addLogo_QRCode(File qrPic, File logoPic, LogoCodeConfig logoCodeConfig, String path) {
        File file = null;
        try {
            // Both inputs must be existing regular files. Otherwise the method throws before any
            // drawing.
            if (!qrPic.isFile() || !logoPic.isFile()) {
                System.out.print("file not find !");
                throw new CustomException(null, new Object[]{"文件没有被找到qrPic:{}", null, qrPic.getPath()});
            }
            /**
             * 读取二维码图片，并构建绘图对象
             * 从给定的File参数创建BufferedImage
             */
            BufferedImage image = ImageIO.read(qrPic);
            Graphics2D g = image.createGraphics();
            /**
             * 读取Logo图片
             */
            BufferedImage logo = ImageIO.read(logoPic);
            // The logo is square and both sides come from the image width. For a 300 px image and
            // logoPart 4, the logo is 75 px and x = (300 - 75) / 2 = 112.
            int widthLogo = image.getWidth() / logoCodeConfig.getLogoPart();
            int heightLogo = image.getWidth() / logoCodeConfig.getLogoPart();
            // 计算Logo图片放置位置
            int x = (image.getWidth() - widthLogo) / 2;
            int y = (image.getHeight() - heightLogo) / 2;
            // 开始绘制图片、画圆角矩形边框
            g.drawImage(logo, x, y, widthLogo, heightLogo, null);
            // This rounded rectangle uses the graphics' default stroke and colour, because the
            // border stroke and colour are set only afterwards for the plain rectangle.
            g.drawRoundRect(x, y, widthLogo, heightLogo, 40, 40);
            g.setStroke(new BasicStroke(logoCodeConfig.getBorder()));
            // 设置笔画颜色
            g.setColor(logoCodeConfig.getBorderColor());
            g.drawRect(x, y, widthLogo, heightLogo);
            g.dispose();
            file = new File(path, getRandomFileName(QR_CODE_LOGO, MARK_L) + ".jpg");
            ImageIO.write(image, "jpeg", file);
            return file;
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
            throw new CustomException("生成二维码错误", e);
        }
    }

    /**
     * 将文字生成在二维码下方
     *
     * @param pressText 要添加的文字
     * @param newImg 新的图片文件
     * @param targetImg 目标图片
     * @param fontStyle 字体样式
     * @param color 字体颜色
     * @param fontSize 字号
     * @param width 宽度
     * @param height 高度
     */
    public static void pressText(String pressText, File newImg, File targetImg, int fontStyle, Color color, int fontSize, int width, int height) {
        // Assumes each character is about fontSize wide. For width 300, size 20 and 5 characters,
        // startX = (300 - 100) / 2 = 100. For height 340, startY = 340 - 20 = 320, the middle of
        // the 40 px band below the square code.
        int startX = (width - fontSize * pressText.length()) / 2;
        int startY = height - (height - width) / 2;
        try {
            Image src = ImageIO.read(targetImg);
            int imageW = src.getWidth(null);
            int imageH = src.getHeight(null);
            // Redraws the source onto an RGB image without alpha, which the JPEG writer accepts.
            BufferedImage image = new BufferedImage(imageW, imageH, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.createGraphics();
            g.drawImage(src, 0, 0, imageW, imageH, null);
            g.setColor(color);
            g.setFont(new Font(null, fontStyle, fontSize));
            // 输出文字
            g.drawString(pressText, startX, startY);
            g.dispose();
            FileOutputStream out = new FileOutputStream(newImg);
            ImageIO.write(image, "JPEG", out);
            out.close();
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
            throw new CustomException("生成二维码错误", e);
        }
    }

    /**
     * get时间戳
     *
     * @param key key
     * @param mark mark
     * @return mark加时间戳
     * @throws CustomException e
     */
    private static String getRandomFileName(String key, String mark) throws CustomException {
        // The name is the mark followed by 17 timestamp digits down to the millisecond, on the
        // 24-hour clock. A millisecond already given out for this key moves on by one, so each
        // call gets its own name.
        Date date = map.compute(key, (k, last) -> last != null && last.getTime() >= System.currentTimeMillis() ? new Date(last.getTime() + 1) : new Date());
        String dateTime = DateUtil.format(date, "yyyyMMddHHmmssSSS");
        return mark + dateTime;
    }

}
