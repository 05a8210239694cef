/*
 * Pins down StrUtil and PathUtil behaviour other code leans on: what counts as null, number
 * checks, literal replacement and path joining.
 */
package com.allenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrUtilTest {

	@Test
	public void nullTextCountsAsNull() {
		assertTrue(StrUtil.isNull(null));
		assertTrue(StrUtil.isNull("  "));
		// The text null counts as null, not only a real null or blanks.
		assertTrue(StrUtil.isNull("null"));
		assertFalse(StrUtil.isNull("0"));
		// ConfigVarUtil 取不到值时得到 "null"，替换为 _NULL 标记
		assertEquals("_NULL", StrUtil.getNotNullStringValue(null + "", "_NULL"));
		assertEquals("a", StrUtil.getNotNullStringValue("a", "_NULL"));
	}

	@Test
	public void numberAndLiteralReplace() {
		assertTrue(StrUtil.isNumber("-12.5"));
		assertFalse(StrUtil.isNumber("12a"));
		assertFalse(StrUtil.isNumber("null"));
		assertEquals(0, StrUtil.getNotNullIntValue("x"));
		// The pattern is matched literally, so $ and . need no escaping.
		assertEquals("ID", StrUtil.replaceAll("$DATA.ID", "$DATA.", ""));
	}

	@Test
	public void pathJoinKeepsOneSlash() {
		assertEquals("view/sunsai/log/list", PathUtil.addMore("view", "/sunsai/log", "list"));
		// Joining keeps one slash at each seam and keeps the outer ones.
		assertEquals("/classes/viewTemplate/", PathUtil.addMore("/classes/", "/viewTemplate/"));
	}
}
