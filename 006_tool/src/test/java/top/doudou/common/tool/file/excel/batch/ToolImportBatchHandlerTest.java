/*
 * Checks ImportBatchHandler.importData. A workbook is built in memory with EasyExcel in both .xlsx
 * and .xls form, wrapped as an uploaded file, and every list the handler passes to the batch
 * service is recorded. The expected sizes show that rows arrive in batches of at most 1000 and
 * that each sheet's remainder is delivered on its own before the next sheet starts. A blank file
 * name, or an extension that is not an Excel one, must raise CustomException with a fixed message.
 */
package top.doudou.common.tool.file.excel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.support.ExcelTypeEnum;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import top.doudou.common.tool.exception.CustomException;

class ToolImportBatchHandlerTest {

    @Data
    public static class Row {
        @ExcelProperty("name")
        private String name;
    }

    /**
     * Builds rows named prefix0 to prefix(count-1), so the sheets hold a0 to a2499 and b0 to b2.
     */
    private static List<Row> rows(String prefix, int count) {
        return IntStream.range(0, count).mapToObj(i -> {
            Row row = new Row();
            row.setName(prefix + i);
            return row;
        }).collect(Collectors.toList());
    }

    /** 一个含两个工作表(2500行与3行)的excel文件 */
    private static byte[] workbook(ExcelTypeEnum type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelWriter writer = EasyExcel.write(out, Row.class).excelType(type).build();
        writer.write(rows("a", 2500), EasyExcel.writerSheet(0, "first").build());
        writer.write(rows("b", 3), EasyExcel.writerSheet(1, "second").build());
        // finish has to run before toByteArray, because the workbook bytes are complete only once
        // the writer is finished.
        writer.finish();
        return out.toByteArray();
    }

    private static List<List<Row>> importFile(String name, byte[] content) {
        List<List<Row>> batches = new ArrayList<>();
        // The service copies each batch, so that later changes the handler makes to a reused list
        // cannot alter the batches already recorded.
        IExcelBatchService<Row> service = list -> batches.add(new ArrayList<>(list));
        // The content type is null, so the handler has to decide from the file name alone.
        new ImportBatchHandler().importData(new MockMultipartFile("file", name, null, content), service, Row.class);
        return batches;
    }

    @Test
    void everySheetReachesServiceInBatchesOf1000() {
        for (ExcelTypeEnum type : new ExcelTypeEnum[] {ExcelTypeEnum.XLSX, ExcelTypeEnum.XLS}) {
            // getValue returns the extension with its dot, giving names data.XLSX and data.XLS, so
            // the handler has to accept upper-case extensions.
            List<List<Row>> batches = importFile("data" + type.getValue().toUpperCase(), workbook(type));
            // The 2500 rows of the first sheet split into 1000, 1000 and 500. The second sheet's 3
            // rows form their own batch instead of topping up the 500.
            assertEquals(Arrays.asList(1000, 1000, 500, 3), batches.stream().map(List::size).collect(Collectors.toList()));
            assertEquals("a0", batches.get(0).get(0).getName());
            assertEquals("a2499", batches.get(2).get(499).getName());
            // Lombok's equals on Row lets the whole last batch be compared with freshly built rows
            // b0 to b2.
            assertEquals(rows("b", 3), batches.get(3));
        }
    }

    @Test
    void missingNameOrOtherExtensionIsRefused() {
        // An empty name is refused, and so is data.csv because of its extension; the one-byte
        // content is never a real workbook.
        assertEquals("请上传文件!",
                assertThrows(CustomException.class, () -> importFile("", new byte[1])).getMessage());
        assertEquals("不是excel文件，请上传正确的excel文件!",
                assertThrows(CustomException.class, () -> importFile("data.csv", new byte[1])).getMessage());
    }
}
