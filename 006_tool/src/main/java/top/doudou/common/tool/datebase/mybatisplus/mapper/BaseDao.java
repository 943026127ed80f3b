package top.doudou.common.tool.datebase.mybatisplus.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <pre>
 *     在 MyBatis-Plus 顶级 数据访问层接口基础上进行公共字段的再次抽象，定义常用的 SQL 方法，以方便维护。
 *     是所有数据访问层的父接口，实现此接口后，在XML中无需再定义对应的常用SQL方法
 * </pre>
 */
public interface BaseDao<T> extends BaseMapper<T>, GloomyLockDao<T> {

}
