/*
 * Callback that receives each chunk of parsed Excel rows.
 */
package top.doudou.common.tool.file.excel.batch;

import java.util.List;

public interface IExcelBatchService<T> {

    /**
     * excel批量插入
     * @param list
     */
    void batchImport(List<T> list);
}
