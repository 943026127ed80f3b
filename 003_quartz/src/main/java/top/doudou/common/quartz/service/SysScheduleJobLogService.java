package top.doudou.common.quartz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import top.doudou.base.page.PageInfo;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejoblog.SysScheduleJobLogDto;

/**
 * 描述：系统调度任务日志 服务类
 */
public interface SysScheduleJobLogService {

    /**
     * 描述：新增
     *
     * @param sysScheduleJobLogAddDto 新增对象
     * @return 已保存的信息
     */
    SysScheduleJobLogDto save(SysScheduleJobLogAddDto sysScheduleJobLogAddDto);

    /**
     * 描述：批量新增
     *
     * @param list 批量新增列表
     * @return true | false true保存成功 | false 保存失败
     */
    boolean batchSave(List<SysScheduleJobLogAddDto> list);

    /**
     * 描述：直接删除
     *
     * @param primaryIds 主键Id 多个以,隔开
     * @return 删除条数
     */
    Integer directDelete(String primaryIds);

    /**
     * 描述：根据主键Ids查询实体整合到list
     *
     * @param primaryIds 主键ids集合 多个以,隔开
     * @return List<SysScheduleJobLogDto> 查询列表
     */
    List<SysScheduleJobLogDto> findByPrimaryIds(String primaryIds);

    /**
     * 描述：根据主键Id查询实体
     *
     * @param primaryId 主键id
     * @return SysScheduleJobLogDto 查询出的输出对象
     */
    SysScheduleJobLogDto findByPrimaryId(Long primaryId);

    /**
     * 描述：根据条件分页查询列表
     *
     * @param jobId 定时器ID
     * @param pageInfo 公共分页参数
     * @return IPage<SysScheduleJobLogDto> 分页结果
     */
    IPage<SysScheduleJobLogDto> findByPageHelper(Long jobId, PageInfo pageInfo);
}
