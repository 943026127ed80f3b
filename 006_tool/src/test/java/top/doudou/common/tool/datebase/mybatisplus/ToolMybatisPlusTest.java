/*
 * Spring Boot tests of the MyBatis-Plus setup imported from MybatisPlusConfig, run against the
 * MariaDB named in ToolTestServices. They use a small tool_mp_item table that is created if absent
 * and emptied before each test. The tests cover the page-size cap, the refusal of whole-table
 * update and delete, optimistic locking on the version column, row locks taken by the gloomyLock
 * finders, the tenant SQL parser with its cancel and skip routes, and the web interceptor that
 * fills and clears TenantContextHolder. The tenant parser test changes the shared
 * PaginationInterceptor and thread-local state, and it undoes both in finally so that later tests
 * in the same context see them unchanged.
 */
package top.doudou.common.tool.datebase.mybatisplus;

import static org.junit.jupiter.api.Assertions.*;
import static top.doudou.common.tool.ToolTestServices.*;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.parser.ISqlParser;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

import top.doudou.common.tool.datebase.mybatisplus.config.MybatisPlusConfig;
import top.doudou.common.tool.datebase.mybatisplus.context.TenantContextHolder;
import top.doudou.common.tool.datebase.mybatisplus.mapper.BaseDao;
import top.doudou.common.tool.datebase.mybatisplus.tenant.AbsTenantHandlerInterceptor;
import top.doudou.common.tool.datebase.mybatisplus.tenant.AbstractTenantSqlParser;
import top.doudou.common.tool.datebase.mybatisplus.tenant.SqlParserFilter;
import top.doudou.common.tool.datebase.mybatisplus.tenant.annotation.CancelTenant;

/**
 * No servlet container is started; the interceptor test calls the interceptor directly with mock
 * requests.
 */
@SpringBootTest(classes = ToolMybatisPlusTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class ToolMybatisPlusTest {

    /**
     * The whole context comes from auto-configuration plus the imported MybatisPlusConfig.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(MybatisPlusConfig.class)
    static class App {
    }

    @Data
    @TableName("tool_mp_item")
    public static class Item {
        private Long id;
        private String name;
        private Long tenantId;
        @Version
        private Integer version;
    }

    @Mapper
    public interface ItemMapper extends BaseDao<Item> {
        @CancelTenant
        @Select("select * from tool_mp_item")
        List<Item> selectAllTenants();
    }

    @Mapper
    @CancelTenant
    public interface AllTenantItemMapper extends BaseMapper<Item> {
    }

    /**
     * Points the datasource at the configured MariaDB before the context starts, so the
     * system-property overrides in ToolTestServices apply here too.
     */
    @DynamicPropertySource
    static void datasource(DynamicPropertyRegistry registry) {
        registry.add("spring.datasource.url", () -> DB_URL);
        registry.add("spring.datasource.username", () -> DB_USER);
        registry.add("spring.datasource.password", () -> DB_PASSWORD);
    }

    /**
     * The tenant id that the test's parser returns. It is static so the anonymous parser reads
     * whatever value the test set last, and it is reset to null in finally.
     */
    private static volatile Long tenant;

    @Autowired ItemMapper items;
    @Autowired AllTenantItemMapper allTenantItems;
    @Autowired JdbcTemplate jdbc;
    @Autowired PaginationInterceptor pagination;
    @Autowired TransactionTemplate transaction;

    @BeforeEach
    void table() {
        // Create-if-absent followed by truncate gives each test an empty table, whatever the
        // earlier tests left.
        jdbc.execute("create table if not exists tool_mp_item (id bigint auto_increment primary key,"
                + " name varchar(32), tenant_id bigint, version int)");
        jdbc.execute("truncate table tool_mp_item");
    }

    /**
     * Inserts through the mapper so that any active tenant parser and the version field behave as
     * they do in application code; it returns the id the mapper put on the entity.
     */
    private Long insert(String name, long tenantId) {
        Item item = new Item();
        item.setName(name);
        item.setTenantId(tenantId);
        item.setVersion(1);
        items.insert(item);
        return item.getId();
    }

    /**
     * Accepts any exception and checks only the root cause's message, because the refusal raised
     * in the SQL layer may reach the caller wrapped in other exceptions.
     */
    private static void assertRefused(String message, Executable statement) {
        assertTrue(ExceptionUtils.getRootCauseMessage(assertThrows(Exception.class, statement)).contains(message));
    }

    @Test
    void pageIsCappedAt200AndWholeTableUpdateOrDeleteIsRefused() {
        // Inserts 201 rows for tenant 1 with plain JDBC, without going through the mapper.
        jdbc.batchUpdate("insert into tool_mp_item (name, tenant_id, version) values (?, 1, 1)",
                IntStream.range(0, 201).mapToObj(i -> new Object[]{"n" + i}).collect(Collectors.toList()));
        // The page asks for 500 rows but gets 200, while the count still reports all 201 rows, so
        // the limit is capped and the total is not.
        Page<Item> page = items.selectPage(new Page<>(1, 500), null);
        assertEquals(200, page.getRecords().size());
        assertEquals(201, page.getTotal());

        Item change = new Item();
        change.setName("all");
        // An update with a null wrapper has no WHERE clause and is refused, and the count of rows
        // named all staying at 0 shows that nothing ran.
        assertRefused("Prohibition of table update operation", () -> items.update(change, null));
        assertRefused("Prohibition of full table deletion", () -> items.delete(null));
        assertEquals(0, items.selectCount(new QueryWrapper<Item>().eq("name", "all")));
        // All 201 rows remain after the refused delete.
        assertEquals(201, items.selectCount(null));
    }

    @Test
    void updateOfAStaleVersionChangesNothing() {
        // Both copies are read at version 1. The first update matches version 1 and raises it, so
        // the second, still holding version 1, matches no row and returns 0, which leaves the name
        // as b.
        Long id = insert("a", 1);
        Item first = items.selectById(id);
        Item stale = items.selectById(id);
        first.setName("b");
        assertEquals(1, items.updateById(first));
        stale.setName("c");
        assertEquals(0, items.updateById(stale));
        assertEquals("b", items.selectById(id).getName());
    }

    @Test
    void gloomyLockFindsLockTheirRowsUntilTheTransactionEnds() throws SQLException {
        Long id = insert("x", 1);
        // A separate JDBC connection outside Spring's transactions probes the lock. FOR UPDATE
        // NOWAIT fails at once, without waiting, while another session holds the row.
        try (Connection other = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
            String lock = "select id from tool_mp_item where id = " + id + " for update nowait";
            // The finder's row lock lasts until the callback returns and the transaction commits,
            // so the probe inside the callback must throw.
            transaction.executeWithoutResult(s -> {
                assertEquals("x", items.gloomyLockFindById(id).getName());
                assertThrows(SQLException.class, () -> other.createStatement().executeQuery(lock));
            });
            // The same check for the list finder, using a wrapper that matches the one row.
            transaction.executeWithoutResult(s -> {
                assertEquals(1, items.gloomyLockFindList(new QueryWrapper<Item>().eq("name", "x")).size());
                assertThrows(SQLException.class, () -> other.createStatement().executeQuery(lock));
            });
            // Once both transactions have ended, the probe gets the row. The other connection runs
            // in auto-commit, so its own lock ends with the statement.
            assertTrue(other.createStatement().executeQuery(lock).next());
        }
    }

    @Test
    void tenantParserAddsItsConditionUnlessCancelledOrFiltered() {
        insert("t7", 7);
        insert("t8", 8);
        // A tenant parser on the tenant_id column whose value is read from the static tenant field
        // each time SQL is parsed.
        ISqlParser parser = new AbstractTenantSqlParser<Object>("tenant_id") {
            @Override
            public Long value() {
                return tenant;
            }
        };
        // The parser is added to the shared interceptor's live list and a SqlParserFilter is
        // installed. Both must be undone in finally, or later tests in the same context would be
        // filtered by tenant.
        List<ISqlParser> parsers = pagination.getSqlParserList();
        parsers.add(parser);
        pagination.setSqlParserFilter(new SqlParserFilter());
        try {
            tenant = 7L;
            // With tenant 7, a plain selectOne sees only the t7 row, while the @CancelTenant
            // method and the @CancelTenant mapper see both rows.
            assertEquals("t7", items.selectOne(null).getName());
            assertEquals(2, items.selectAllTenants().size());
            assertEquals(2, allTenantItems.selectList(null).size());

            // A null tenant makes the parser refuse the statement. After TenantContextHolder.set
            // with true as the third argument, the same query runs unfiltered and returns both
            // rows.
            tenant = null;
            assertRefused("租户ID 不能为null", () -> items.selectList(null));
            TenantContextHolder.set(null, null, true);
            assertEquals(2, items.selectList(null).size());
        } finally {
            // Thread-local tenant state is cleared and the shared interceptor restored even when
            // an assertion fails.
            TenantContextHolder.clear();
            parsers.remove(parser);
            pagination.setSqlParserFilter(null);
            tenant = null;
        }
    }

    @Test
    void interceptorFillsTenantAndClearsItWhenTheRequestEndsOrAsyncHandlingStarts() throws Exception {
        // The subclass fills the holder with the tenant request parameter as the first value, 9 as
        // the second and false as the third.
        AbsTenantHandlerInterceptor interceptor = new AbsTenantHandlerInterceptor() {
            @Override
            public boolean fillTenantInfo(HttpServletRequest request, HttpServletResponse response, Object handler) {
                TenantContextHolder.set(Long.valueOf(request.getParameter("tenant")), 9L, false);
                return true;
            }
        };
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/x");
        request.setParameter("tenant", "7");
        // After preHandle the holder must report tenant 7, the value taken from the request
        // parameter.
        assertTrue(interceptor.preHandle(request, null, null));
        assertEquals(7L, TenantContextHolder.getTenantId());
        // The start of async handling must empty the holder. After a second fill, afterCompletion
        // must empty it again.
        interceptor.afterConcurrentHandlingStarted(request, null, null);
        assertFalse(TenantContextHolder.getOp().isPresent());
        assertTrue(interceptor.preHandle(request, null, null));
        interceptor.afterCompletion(request, null, null, null);
        assertFalse(TenantContextHolder.getOp().isPresent());
    }
}
