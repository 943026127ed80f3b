package top.doudou.base.page;

import lombok.Data;

/**
 * 公共分页参数
 */
@Data
public class PageInfo {

    /**
     * 页码,从1开始
     */
    private Integer pageIndex;

    /**
     * 每页条数
     */
    private Integer pageSize;
}
