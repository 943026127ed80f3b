/*
 * Collects rows parsed by EasyExcel into a buffer and passes them to an IExcelBatchService in
 * chunks. invoke fills the buffer and flushes it when full, and doAfterAllAnalysed flushes what is
 * left once parsing ends.
 */
package top.doudou.common.tool.file.excel.batch;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 用于excel批量
 * @param <T>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ExcelImportListener<T> extends AnalysisEventListener<T> {

    // 默认批量1000条
    private int batchCount = 1000;

    private List<T> list = new ArrayList<>();

    private IExcelBatchService batchService;

    public ExcelImportListener(IExcelBatchService batchService) {
        this.batchService = batchService;
    }

    /**
     * 读取数据后 都会进入这个方法直到doAfterAllAnalysed执行为止
     */
    @Override
    public void invoke(T data, AnalysisContext context) {
        list.add(data);
        // With the default of 1000, 2500 rows flush as 1000, 1000, then 500 at the end; exactly
        // 2000 rows ends with an empty final call.
        if (list.size() >= batchCount) {
            // The service receives this listener's own list, which is cleared as soon as the call
            // returns, so the service must copy any rows it keeps.
            this.batchService.batchImport(list);
            list.clear();
        }
    }

    /**
     * 这里执行完成
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        this.batchService.batchImport(list);
        list.clear();
    }

}
