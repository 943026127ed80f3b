package top.doudou.common.quartz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import top.doudou.base.page.PageInfo;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobAddDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobUpdateDto;

/**
 * 描述：系统调度任务 服务类
 */
public interface SysScheduleJobService {

    /**
     * 描述：新增
     *
     * @param sysScheduleJobAddDto 新增对象
     * @return 已保存的信息
     */
    SysScheduleJobDto save(SysScheduleJobAddDto sysScheduleJobAddDto);

    /**
     * 描述：新增并启动任务
     *
     * @param sysScheduleJobAddDto 新增对象
     * @return 已保存的信息
     */
    SysScheduleJobDto saveAndStart(SysScheduleJobAddDto sysScheduleJobAddDto);

    /**
     * 描述：批量新增
     *
     * @param list 批量新增列表
     * @return true | false true保存成功 | false 保存失败
     */
    boolean batchSave(List<SysScheduleJobAddDto> list);

    /**
     * 描述：逻辑删除
     *
     * @param primaryIds 主键Id 多个以,隔开
     * @return 更新的条数
     */
    Integer logicDelete(String primaryIds);

    /**
     * 描述：直接删除
     *
     * @param primaryIds 主键Id 多个以,隔开
     * @return 删除条数
     */
    Integer directDelete(String primaryIds);

    /**
     * 描述：修改
     *
     * @param sysScheduleJobUpdateDto 更新对象
     * @return 更新的条数
     */
    Integer updateById(SysScheduleJobUpdateDto sysScheduleJobUpdateDto);

    /**
     * 描述：根据主键Ids查询实体整合到list
     *
     * @param primaryIds 主键ids集合 多个以,隔开
     * @return List<SysScheduleJobDto> 查询列表
     */
    List<SysScheduleJobDto> findByPrimaryIds(String primaryIds);

    /**
     * 描述：根据主键Id查询实体
     *
     * @param primaryId 主键id
     * @return SysScheduleJobDto 查询出的输出对象
     */
    SysScheduleJobDto findByPrimaryId(Long primaryId);

    /**
     * 描述：根据条件分页查询列表
     *
     * @param pageInfo 公共分页参数
     * @return IPage<SysScheduleJobDto> 分页结果
     */
    IPage<SysScheduleJobDto> findByPageHelper(PageInfo pageInfo);

    /**
     * 描述：立即执行
     *
     * @param primaryIds 任务ID,多个以,隔开
     * @return true | false
     */
    boolean run(String primaryIds);

    /**
     * 描述：暂停运行
     *
     * @param primaryIds 任务ID,多个以,隔开
     * @return true | false
     */
    boolean pause(String primaryIds);

    /**
     * 描述：恢复运行
     *
     * @param jobIds 任务ID,多个以,隔开
     * @return true | false
     */
    boolean resume(String jobIds);

    /**
     * 描述：停止运行
     *
     * @param jobIds 任务ID,多个以,隔开
     * @return true | false
     */
    boolean stop(String jobIds);

    /**
     * 描述：定时器启动时把需要启动的Job开启
     *
     * @return num
     */
    Integer reStartAllJobs();
}
