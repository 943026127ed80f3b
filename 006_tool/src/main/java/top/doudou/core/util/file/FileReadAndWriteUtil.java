/*
 * Writes an object's String.valueOf text to a file as UTF-8, first creating the file and any
 * missing parent folders through FileUtil.createNewFile, and replaces any earlier content.
 */
package top.doudou.core.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写工具类
 */
public class FileReadAndWriteUtil {

    /**
     * 把对象的字符串形式按UTF-8写入文件,文件已存在时覆盖
     */
    public static File writeObjToFile(Object obj, File file) throws IOException {
        FileUtil.createNewFile(file);
        Files.write(file.toPath(), String.valueOf(obj).getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
