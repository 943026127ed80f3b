/*
 * Checks that an uploaded file's name looks like an Excel workbook, then streams the file through
 * EasyExcel. Each row is mapped to the target class and reaches the given batch service in chunks
 * through an ExcelImportListener.
 */
package top.doudou.common.tool.file.excel.batch;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.read.builder.ExcelReaderBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

import top.doudou.common.tool.exception.CustomException;

public class ImportBatchHandler {

    private static final Logger log = LoggerFactory.getLogger(ImportBatchHandler.class);

    /**
     * 通用的导入逻辑
     */
    public <T> void importData(MultipartFile file, IExcelBatchService excelBatchService, Class<T> target) {
        String filename = file.getOriginalFilename();
        // A missing or empty original filename is rejected before any bytes are read.
        if (StringUtils.isEmpty(filename)) {
            throw new CustomException("请上传文件!");
        } else if (!StringUtils.endsWithIgnoreCase(filename, ".xls") && !StringUtils.endsWithIgnoreCase(filename, ".xlsx")) {
            throw new CustomException("不是excel文件，请上传正确的excel文件!");
        } else {
            try {
                ExcelImportListener importListener = new ExcelImportListener<>(excelBatchService);
                InputStream inputStream = new BufferedInputStream(file.getInputStream());
                ExcelReaderBuilder builder = EasyExcel.read(inputStream, target, importListener);
                // doReadAll parses every sheet and hands each row to the listener.
                builder.doReadAll();
            } catch (IOException e) {
                // Read failures surface as CustomException with the IOException as cause, and the
                // success log below is skipped.
                throw new CustomException("读取文件失败", e);
            }

            log.debug("--->  导入文件：{}  成功", filename);

        }
    }
}
