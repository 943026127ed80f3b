/*
 * Mapper methods for reads that lock the matched rows; their SQL comes from the injector in
 * MybatisPlusConfig, not from XML.
 */
package top.doudou.common.tool.datebase.mybatisplus.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GloomyLockDao<T> extends BaseMapper<T> {

  /**
   * <pre>
   * 阴险的(在数据库层面)根据主键加锁进行查询.
   * 加锁会影响性能,请谨慎使用.
   * </pre>
   *
   * @param id 主键
   * @return 查询数据.
   */
  T gloomyLockFindById(Serializable id);

  /**
   * The name ew is what the injected WHERE fragment reads the wrapper from.
   */
  List<T> gloomyLockFindList(@Param("ew") Wrapper<T> queryWrapper);

}
