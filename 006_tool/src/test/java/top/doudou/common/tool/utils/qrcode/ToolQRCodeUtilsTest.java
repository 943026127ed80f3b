/*
 * Generates QR code PNGs through QRCodeUtils into JUnit temp directories and reads each back with
 * ZXing to prove it decodes to its text. Codes with a logo are checked for the red logo at the
 * centre. Codes with a caption are checked for blue pixels in the strip below the square code. The
 * QRCodeProperties overloads must behave the same, and further tests cover the hour in the file
 * name, unique names for rapid calls and the refusal of a blank or missing logo.
 */
package top.doudou.common.tool.utils.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.doudou.common.tool.exception.CustomException;

class ToolQRCodeUtilsTest {

    @TempDir
    Path dir;

    private static String decode(File file) throws Exception {
        // MultiFormatReader.decode throws when no code is found, so a failed decode fails the test
        // instead of returning null.
        BufferedImage image = ImageIO.read(file);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
    }

    /** 文字区(二维码下方)中偏蓝的像素个数 */
    private static int bluePixelsBelowCode(File file, int width) throws Exception {
        BufferedImage image = ImageIO.read(file);
        int count = 0;
        // Rows from y = width down are treated as the caption strip, on the premise that the code
        // is a width-by-width square at the top; for 300 by 340 that is rows 300 to 339.
        for (int y = width; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                // Only strongly blue, low-red pixels count, so the red logo and the black and
                // white modules add nothing.
                count += c.getBlue() > 150 && c.getRed() < 100 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Each call creates its own subdirectory, so files from different tests never mix. A height of
     * 340 over a width of 300 leaves a 40-pixel strip under the code for the caption.
     */
    private QRCodeProperties properties(Path path) throws Exception {
        QRCodeProperties properties = new QRCodeProperties();
        properties.setPath(Files.createDirectories(path).toString());
        properties.setWidth(300);
        properties.setHeight(340);
        properties.setFont(20);
        properties.setFontStyle(1);
        return properties;
    }

    private String logo() throws Exception {
        // A solid red 60-pixel square is easy to detect by colour at the centre of a code.
        BufferedImage logo = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        File file = dir.resolve("logo.png").toFile();
        ImageIO.write(logo, "png", file);
        return file.getPath();
    }

    @Test
    void plainLogoAndTextCodes() throws Exception {
        String logo = logo();
        String a = Files.createDirectories(dir.resolve("a")).toString();
        TimeZone zone = TimeZone.getDefault();
        // 取此刻为下午三点的时区,文件名里的小时应是 15
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((51 - OffsetDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
        File plain;
        try {
            plain = QRCodeUtils.generateQRCodeImage("你好 doudou", a, 300, 300);
            // The name starts with A and the date and hour, 11 characters in all; the expected
            // value is formatted under the same shifted zone.
            assertEquals("A" + DateUtil.format(new Date(), "yyyyMMddHH"), plain.getName().substring(0, 11));
        } finally {
            // The zone is restored in finally so it cannot leak into other tests, even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
        assertEquals("你好 doudou", decode(plain));

        File withLogo = QRCodeUtils.generateQRCodeImage("logo", Files.createDirectories(dir.resolve("b")).toString(), 300, 300, logo);
        assertEquals("logo", decode(withLogo));
        // Pixel (150,150) is the centre of a 300-pixel image and lies inside the 60-pixel logo, so
        // it must read as red.
        Color centre = new Color(ImageIO.read(withLogo).getRGB(150, 150));
        assertTrue(centre.getRed() > 200 && centre.getGreen() < 80, centre.toString());

        // A width of 300 and a height of 340 leave the 40-pixel strip for hello; 20 and 1 sit in
        // the same places as setFont and setFontStyle in properties().
        File withText = QRCodeUtils.generateQRCodeImage("text", Files.createDirectories(dir.resolve("c")).toString(), 300, 340, logo, 20, 1, "hello");
        assertEquals("text", decode(withText));
        // More than 20 blue pixels below the code is taken as the caption having been drawn.
        assertTrue(bluePixelsBelowCode(withText, 300) > 20);
    }

    @Test
    void codesMadeInTheSameMillisecondGetOwnFiles() throws Exception {
        String path = Files.createDirectories(dir.resolve("m")).toString();
        // 200 calls in a tight loop are likely to share a millisecond, yet each must get its own
        // file, so the directory must end up with 200 entries.
        for (int i = 0; i < 200; i++) {
            QRCodeUtils.generateQRCodeImage("m", path, 21, 21);
        }
        assertEquals(200, new File(path).list().length);
    }

    @Test
    void sameFromProperties() throws Exception {
        String logo = logo();
        assertEquals("p", decode(QRCodeUtils.generateQRCodeImage("p", properties(dir.resolve("p")))));
        assertEquals("l", decode(QRCodeUtils.generateQRCodeImage("l", logo, properties(dir.resolve("l")))));
        File withText = QRCodeUtils.generateQRCodeImage("t", logo, "hello", properties(dir.resolve("t")));
        assertEquals("t", decode(withText));
        assertTrue(bluePixelsBelowCode(withText, 300) > 20);
    }

    @Test
    void blankOrMissingLogoIsRefused() throws Exception {
        QRCodeProperties properties = properties(dir.resolve("x"));
        // A blank logo path is refused before anything is written, as the empty-directory check
        // that follows confirms.
        assertEquals("logo路径不存在",
                assertThrows(CustomException.class, () -> QRCodeUtils.generateQRCodeImage("x", " ", properties)).getMessage());
        assertEquals(0, new File(properties.getPath()).list().length);
        // A path that does not exist fails later with a generic message and keeps the underlying
        // exception as its cause.
        CustomException missing = assertThrows(CustomException.class,
                () -> QRCodeUtils.generateQRCodeImage("x", dir.resolve("none.png").toString(), properties));
        assertEquals("生成二维码错误", missing.getMessage());
        assertNotNull(missing.getCause());
    }
}
