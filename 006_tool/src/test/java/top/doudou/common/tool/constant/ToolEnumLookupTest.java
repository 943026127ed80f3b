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
        assertEquals(BrowserEnum.SE_360, BrowserEnum.getBrowserEnum("SE_360"));
        assertEquals("谷歌浏览器", BrowserEnum.getCodeInfoByCode("Chrome"));
        assertEquals(ReqClientEnum.WINDOWS10, ReqClientEnum.getBrowserEnum("WINDOWS10"));
        assertEquals("安卓端", ReqClientEnum.getCodeInfoByCode("Android"));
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
        // codes that are not constant names are refused: lookups go by name
        assertEquals("浏览器类型参数错误",
                assertThrows(ParameterException.class, () -> BrowserEnum.getBrowserEnum("360SE")).getMessage());
        assertThrows(ParameterException.class, () -> ReqClientEnum.getBrowserEnum("Windows NT 10.0"));
        assertEquals("性别参数错误", assertThrows(CustomException.class, () -> GenderEnum.getBySex(2)).getMessage());
        assertThrows(CustomException.class, () -> GenderEnum.getRangeEnum("man"));
        assertThrows(CustomException.class, () -> NodeEnum.getRangeEnum(null));
        assertThrows(CustomException.class, () -> ScopeEnum.getRangeEnum("SOME"));
        assertNull(BrowserEnum.getCodeInfoByCode("Avant Browser"));
        assertNull(ReqClientEnum.getCodeInfoByCode(null));
        assertNull(GenderEnum.getCodeInfoByCode("X"));
        assertNull(NodeEnum.getCodeInfoByCode("ready"));
        assertNull(ScopeEnum.getCodeInfoByCode(null));
    }
}
