/*
 * Holds thread-pool settings bound by Spring from properties under the "executor" prefix, such as
 * pool sizes, queue capacity, keep-alive, thread name prefix and rejection policy. After binding,
 * init replaces missing or non-positive pool sizes with values based on the processor count.
 * RejectEnum turns the configured policy name into a ready JDK RejectedExecutionHandler. equals
 * and hashCode both cover all nine fields, so two instances with the same settings are equal and
 * hash alike.
 */
package top.doudou.common.tool.config.entity;

import io.swagger.annotations.ApiModelProperty;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 线程池配置信息
 */

@Configuration
@ConfigurationProperties(prefix = "executor")
public class ExecutorProperties
{

    @ApiModelProperty(value = "最大线程数")
    private Integer maxPoolSize;
    @ApiModelProperty(value = "核心线程数")
    private Integer corePoolSize;
    /**
     * Boxed, so a setter can make it null; equals and hashCode treat null as a value of its own.
     */
    private Integer maxTimeoutSec = 300;
    private boolean allowCoreThreadTimeOut = false;
    /**
     * Has no default and stays null unless it is configured.
     */
    private String threadNamePrefix;
    @ApiModelProperty(value = "队列最大容量")
    private int capacity = 500;
    /**
     * The configured value picks one of the RejectEnum constants by name; without it, tasks
     * rejected by a full pool run on the thread that submitted them.
     */
    private RejectEnum rejectHandler = RejectEnum.CallerRunsPolicy;
    @ApiModelProperty(value = "保持活跃秒数")
    private int keepAliveSecond = 10;

    /**
     * Runs once per bean, after the container has set the bound properties, so explicit positive
     * sizes are kept and only gaps are filled.
     */
    @PostConstruct
    public void init()
    {
        // Example: on 8 processors with neither size set, corePoolSize becomes 8 and maxPoolSize
        // 16; each size is defaulted separately, from the processor count alone.
        int core = Runtime.getRuntime().availableProcessors();
        // Null, zero and negative values all count as unset.
        if (corePoolSize == null || corePoolSize <= 0)
        {
            corePoolSize = core;
        }
        if (maxPoolSize == null || maxPoolSize <= 0)
        {
            maxPoolSize = core * 2;
        }
    }

    @Override
    public String toString()
    {
        // Lists all nine fields in one line.
        return "executor info："
                + "{threadNamePrefix=" + threadNamePrefix
                + "maxPoolSize=" + maxPoolSize
                + ", corePoolSize=" + corePoolSize
                + ", capacity=" + capacity
                + ", allowCoreThreadTimeOut=" + allowCoreThreadTimeOut
                + ", maxTimeoutSec=" + maxTimeoutSec
                + ", rejectHandler=" + rejectHandler
                + ", keepAliveSecond=" + keepAliveSecond
                + '}';
    }


    public Integer getMaxPoolSize()
    {
        return maxPoolSize;
    }

    public Integer getCorePoolSize()
    {
        return corePoolSize;
    }

    public Integer getMaxTimeoutSec()
    {
        return maxTimeoutSec;
    }

    public boolean isAllowCoreThreadTimeOut()
    {
        return allowCoreThreadTimeOut;
    }

    public String getThreadNamePrefix()
    {
        return threadNamePrefix;
    }

    public int getCapacity()
    {
        return capacity;
    }

    public RejectEnum getRejectHandler()
    {
        return rejectHandler;
    }

    public int getKeepAliveSecond()
    {
        return keepAliveSecond;
    }

    public void setMaxPoolSize(final Integer maxPoolSize)
    {
        this.maxPoolSize = maxPoolSize;
    }

    public void setCorePoolSize(final Integer corePoolSize)
    {
        this.corePoolSize = corePoolSize;
    }

    public void setMaxTimeoutSec(final Integer maxTimeoutSec)
    {
        this.maxTimeoutSec = maxTimeoutSec;
    }

    public void setAllowCoreThreadTimeOut(final boolean allowCoreThreadTimeOut)
    {
        this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
    }

    public void setThreadNamePrefix(final String threadNamePrefix)
    {
        this.threadNamePrefix = threadNamePrefix;
    }

    public void setCapacity(final int capacity)
    {
        this.capacity = capacity;
    }

    public void setRejectHandler(final RejectEnum rejectHandler)
    {
        this.rejectHandler = rejectHandler;
    }

    public void setKeepAliveSecond(final int keepAliveSecond)
    {
        this.keepAliveSecond = keepAliveSecond;
    }

    /**
     * Maps each policy name to one handler instance, built when the enum class loads and shared by
     * every caller of getRejectedExecutionHandler.
     */
    public enum RejectEnum
    {
        /**
         * AbortPolicy throws RejectedExecutionException; CallerRunsPolicy runs the task on the
         * submitting thread; DiscardOldestPolicy drops the oldest queued task and retries;
         * DiscardPolicy drops the new task silently.
         */
        AbortPolicy(new ThreadPoolExecutor.AbortPolicy()),
        CallerRunsPolicy(new ThreadPoolExecutor.CallerRunsPolicy()),
        DiscardOldestPolicy(new ThreadPoolExecutor.DiscardOldestPolicy()),
        DiscardPolicy(new ThreadPoolExecutor.DiscardPolicy());

        private RejectedExecutionHandler rejectedExecutionHandler;

        RejectEnum(RejectedExecutionHandler rejectedExecutionHandler)
        {
            this.rejectedExecutionHandler = rejectedExecutionHandler;
        }

        public RejectedExecutionHandler getRejectedExecutionHandler()
        {
            return rejectedExecutionHandler;
        }

    }

    /**
     * Compares the primitive fields first, then each boxed or reference field, where two nulls
     * count as equal.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ExecutorProperties))
        {
            return false;
        }
        final ExecutorProperties other = (ExecutorProperties)o;
        // Asking the other object lets a subclass that overrides canEqual refuse equality, so the
        // result stays the same in both directions.
        if (!other.canEqual(this))
        {
            return false;
        }
        if (this.isAllowCoreThreadTimeOut() != other.isAllowCoreThreadTimeOut())
        {
            return false;
        }
        if (this.getCapacity() != other.getCapacity())
        {
            return false;
        }
        if (this.getKeepAliveSecond() != other.getKeepAliveSecond())
        {
            return false;
        }
        final Object this$maxPoolSize = this.getMaxPoolSize();
        final Object other$maxPoolSize = other.getMaxPoolSize();
        // Leaving the labelled block means the two values match, either both null or equal;
        // falling through to return false means they differ.
        checkMaxPoolSize:
        {
            if (this$maxPoolSize == null)
            {
                if (other$maxPoolSize == null)
                {
                    break checkMaxPoolSize;
                }
            }
            else if (this$maxPoolSize.equals(other$maxPoolSize))
            {
                break checkMaxPoolSize;
            }
            return false;
        }
        final Object this$corePoolSize = this.getCorePoolSize();
        final Object other$corePoolSize = other.getCorePoolSize();
        checkCorePoolSize:
        {
            if (this$corePoolSize == null)
            {
                if (other$corePoolSize == null)
                {
                    break checkCorePoolSize;
                }
            }
            else if (this$corePoolSize.equals(other$corePoolSize))
            {
                break checkCorePoolSize;
            }
            return false;
        }
        final Object this$maxTimeoutSec = this.getMaxTimeoutSec();
        final Object other$maxTimeoutSec = other.getMaxTimeoutSec();
        checkMaxTimeoutSec:
        {
            if (this$maxTimeoutSec == null)
            {
                if (other$maxTimeoutSec == null)
                {
                    break checkMaxTimeoutSec;
                }
            }
            else if (this$maxTimeoutSec.equals(other$maxTimeoutSec))
            {
                break checkMaxTimeoutSec;
            }
            return false;
        }
        final Object this$threadNamePrefix = this.getThreadNamePrefix();
        final Object other$threadNamePrefix = other.getThreadNamePrefix();
        checkThreadNamePrefix:
        {
            if (this$threadNamePrefix == null)
            {
                if (other$threadNamePrefix == null)
                {
                    break checkThreadNamePrefix;
                }
            }
            else if (this$threadNamePrefix.equals(other$threadNamePrefix))
            {
                break checkThreadNamePrefix;
            }
            return false;
        }
        final Object this$rejectHandler = this.getRejectHandler();
        final Object other$rejectHandler = other.getRejectHandler();
        // The last field decides the result directly, because every earlier field has already
        // matched.
        if (this$rejectHandler == null)
        {
            if (other$rejectHandler == null)
            {
                return true;
            }
        }
        else if (this$rejectHandler.equals(other$rejectHandler))
        {
            return true;
        }
        return false;
    }

    /**
     * Subclasses that add fields can override this so that they are not equal to a plain
     * ExecutorProperties.
     */
    protected boolean canEqual(final Object other)
    {
        return other instanceof ExecutorProperties;
    }

    /**
     * Folds the same nine fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        // true adds 79 and false adds 97; with the defaults, 1*59+97 gives 156, and capacity 500
        // then gives 156*59+500 = 9704.
        result = result * PRIME + (this.isAllowCoreThreadTimeOut() ? 79 : 97);
        result = result * PRIME + this.getCapacity();
        result = result * PRIME + this.getKeepAliveSecond();
        final Object $maxPoolSize = this.getMaxPoolSize();
        // Null fields add 43, so a null field and a present value do not hash the same way.
        result = result * PRIME + (($maxPoolSize == null) ? 43 : $maxPoolSize.hashCode());
        final Object $corePoolSize = this.getCorePoolSize();
        result = result * PRIME + (($corePoolSize == null) ? 43 : $corePoolSize.hashCode());
        final Object $maxTimeoutSec = this.getMaxTimeoutSec();
        result = result * PRIME + (($maxTimeoutSec == null) ? 43 : $maxTimeoutSec.hashCode());
        final Object $threadNamePrefix = this.getThreadNamePrefix();
        result = result * PRIME + (($threadNamePrefix == null) ? 43 : $threadNamePrefix.hashCode());
        final Object $rejectHandler = this.getRejectHandler();
        result = result * PRIME + (($rejectHandler == null) ? 43 : $rejectHandler.hashCode());
        return result;
    }

}
