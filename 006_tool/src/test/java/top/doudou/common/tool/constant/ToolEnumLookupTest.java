/*
 * Checks the static lookups of five enums: BrowserEnum, ReqClientEnum, GenderEnum, NodeEnum and
 * ScopeEnum. A known code returns its constant, and getCodeInfoByCode returns that constant's
 * description. Unknown input makes the enum-returning lookups throw: ParameterException for the
 * browser and client enums, CustomException for the other three. getCodeInfoByCode returns null
 * instead for every unknown or null code tried.
 */
package top.doudou.common.tool.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ParameterException;

class ToolEnumLookupTest {

    @Test
    void lookupsByNameAndCodeInfo() {
        // Browser and client lookups take code strings such as 360SE or Windows NT 10.0, not the
        // constant names SE_360 or WINDOWS10.
        assertEquals(BrowserEnum.SE_360, BrowserEnum.getBrowserEnum("360SE"));
        assertEquals("谷歌浏览器", BrowserEnum.getCodeInfoByCode("Chrome"));
        assertEquals(ReqClientEnum.WINDOWS10, ReqClientEnum.getBrowserEnum("Windows NT 10.0"));
        assertEquals("安卓端", ReqClientEnum.getCodeInfoByCode("Android"));
        // For the gender, node and scope enums the tested codes match the constant names, and
        // getBySex maps 1 to MAN.
        assertEquals(GenderEnum.WOMAN, GenderEnum.getRangeEnum("WOMAN"));
        assertEquals(GenderEnum.MAN, GenderEnum.getBySex(1));
        assertEquals("男", GenderEnum.getCodeInfoByCode("MAN"));
        assertEquals(NodeEnum.DOING, NodeEnum.getRangeEnum("DOING"));
        assertEquals("等待中", NodeEnum.getCodeInfoByCode("WAITING"));
        assertEquals(ScopeEnum.PART, ScopeEnum.getRangeEnum("PART"));
        assertEquals("全部", ScopeEnum.getCodeInfoByCode("ALL"));
    }

    @Test
    void unknownInputThrowsOrGivesNull() {
        // constant names that are not codes are refused: lookups go by code
        assertEquals("浏览器类型参数错误",
                assertThrows(ParameterException.class, () -> BrowserEnum.getBrowserEnum("SE_360")).getMessage());
        assertThrows(ParameterException.class, () -> ReqClientEnum.getBrowserEnum("WINDOWS10"));
        // getBySex accepts 1 but rejects 2 with a fixed message.
        assertEquals("性别参数错误", assertThrows(CustomException.class, () -> GenderEnum.getBySex(2)).getMessage());
        // Matching is case-sensitive: lowercase man is refused even though MAN exists.
        assertThrows(CustomException.class, () -> GenderEnum.getRangeEnum("man"));
        assertThrows(CustomException.class, () -> NodeEnum.getRangeEnum(null));
        assertThrows(CustomException.class, () -> ScopeEnum.getRangeEnum("SOME"));
        // An unknown browser code gives null from the description lookup rather than an exception.
        assertNull(BrowserEnum.getCodeInfoByCode("Avant_Browser"));
        assertNull(ReqClientEnum.getCodeInfoByCode(null));
        assertNull(GenderEnum.getCodeInfoByCode("X"));
        assertNull(NodeEnum.getCodeInfoByCode("ready"));
        assertNull(ScopeEnum.getCodeInfoByCode(null));
    }
}
