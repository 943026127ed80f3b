/*
 * Converts a MyBatis-Plus page into a new page of another type, keeping the page number, size and
 * total.
 */
package top.doudou.common.tool.utils;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

/**
 * 分页结果转换
 */
public class IPageUtil {

    /**
     * 按原分页的页码、条数与总数新建分页,记录逐条复制为target类型
     */
    public static <T> IPage<T> create(IPage<?> page, Class<T> target) {
        Page<T> result = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        // Records go through ListUtils.copyList, so each record becomes a new target instance
        // built with the target's no-argument constructor.
        result.setRecords(ListUtils.copyList(page.getRecords(), target));
        return result;
    }
}
