/*
 * Creates a file after making any missing parent folders; the results of mkdirs and createNewFile
 * are ignored, so an existing file is left as it is.
 */
package top.doudou.core.util.file;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 创建文件,父目录不存在时一并创建
     */
    public static File createNewFile(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
