/*
 * Checks ImageCompressUtils on small blank images written to a temporary folder.
 * defaultCompression writes quarter-scale and half-scale copies beside the original, each named
 * with its factor. proportionalCompression returns the file it wrote, or null for a file without
 * an image extension. compressImage scales an image to fit the given bounds while keeping the
 * aspect ratio and the alpha channel.
 */
package top.doudou.common.tool.file.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolImageCompressUtilsTest {

    @TempDir
    Path dir;

    /**
     * The images are 80 by 60, so the factors give whole-pixel sizes: 0.25 gives 20 by 15 and 0.5
     * gives 40 by 30.
     */
    private File photo(String name, String format) throws IOException {
        File file = dir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    private static void assertSize(File file, int width, int height) throws IOException {
        BufferedImage image = ImageIO.read(file);
        assertEquals(width, image.getWidth(), file.getName());
        assertEquals(height, image.getHeight(), file.getName());
    }

    @Test
    void writesScaledCopiesBesideTheOriginal() throws IOException {
        File png = photo("photo.png", "png");
        ImageCompressUtils.defaultCompression(png);
        // A copy's name is the base name, an underscore, the factor and the original extension;
        // the original keeps its 80 by 60 size.
        assertSize(dir.resolve("photo_0.25.png").toFile(), 20, 15);
        assertSize(dir.resolve("photo_0.5.png").toFile(), 40, 30);
        assertSize(png, 80, 60);

        File jpg = photo("photo.jpg", "jpg");
        assertEquals(dir.resolve("photo_0.5.jpg").toFile(), ImageCompressUtils.proportionalCompression(jpg, 0.5));
        assertSize(dir.resolve("photo_0.5.jpg").toFile(), 40, 30);

        File text = Files.write(dir.resolve("notes.txt"), new byte[] {1}).toFile();
        // notes.txt holds one byte and has a non-image extension.
        assertNull(ImageCompressUtils.proportionalCompression(text, 0.5));
        // 没有后缀的文件不当作图片
        File bare = Files.move(png.toPath(), dir.resolve("photo")).toFile();
        assertNull(ImageCompressUtils.proportionalCompression(bare, 0.5));
    }

    @Test
    void compressImageKeepsAspectRatio() throws IOException {
        File png = photo("photo.png", "png");
        File out = dir.resolve("small.png").toFile();
        // With width 40 and height 999, the width bound applies: 40/80 = 0.5, giving 40 by 30.
        // With width 0 and height 15, the height bound gives 15/60 = 0.25, so 20 by 15.
        ImageCompressUtils.compressImage(png, out, 40, 999, 1f);
        assertSize(out, 40, 30);
        ImageCompressUtils.compressImage(png, out, 0, 15, 1f);
        assertSize(out, 20, 15);
    }

    @Test
    void transparentPngStaysTransparent() throws IOException {
        File png = dir.resolve("clear.png").toFile();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_ARGB), "png", png);
        File out = dir.resolve("small.png").toFile();
        ImageCompressUtils.compressImage(png, out, 40, 0, 1f);
        // The alpha is the top byte of getRGB's ARGB value. A 0 at the centre pixel (20,15) of the
        // 40 by 30 output means the copy kept full transparency.
        assertEquals(0, ImageIO.read(out).getRGB(20, 15) >>> 24);
    }
}
