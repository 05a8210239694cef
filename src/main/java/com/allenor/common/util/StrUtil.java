/*
 * String helpers for which "empty" means null, blank, or the text "null" in any case. isNull is
 * the test that getNotNullStringValue and PathUtil build on. The other helpers parse integers
 * leniently, test number syntax, replace literal text and join collections.
 */
package com.allenor.common.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StrUtil {

	/**
	 * Matches an optional sign, then digits with an optional fraction or a bare fraction: "+1",
	 * "2." and ".5" pass, while "." and "1e3" do not.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	/**
	 * 是否为空：null、空白串及文本"null"都视为空
	 */
	public static boolean isNull(String str) {
		// For example, " NULL " counts as empty, because it is trimmed before the case-insensitive
		// check.
		return null == str || str.trim().equals("") || str.trim().equalsIgnoreCase("null");
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 取得非空的字符串，为空时返回""
	 */
	public static String getNotNullStringValue(Object obj) {
		return getNotNullStringValue(obj, "");
	}

	/**
	 * 取得非空的字符串，为空时返回默认值
	 */
	public static String getNotNullStringValue(Object obj, String defaultValue) {
		// The object's toString goes through isNull, so an object whose text is "null" or blank
		// also gives the default.
		if (null == obj || isNull(obj.toString())) {
			return defaultValue;
		}
		return obj.toString();
	}

	/**
	 * 取得整数值，不是数字时返回0
	 */
	public static int getNotNullIntValue(String str) {
		try {
			// Any failure returns 0, including a null str (trim throws) and out-of-range text such
			// as "3000000000", so 0 cannot be told apart from a real zero.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 是否为数字（整数或小数，可带符号）
	 */
	public static boolean isNumber(String str) {
		return null != str && NUMBER.matcher(str.trim()).matches();
	}

	/**
	 * 字符串替换（按原文替换，不是正则）
	 */
	public static String replaceAll(String src, String from, String to) {
		// An empty from is refused because String.replace with "" would put the replacement
		// between every character: "ab" would become "xaxbx".
		if (null == src || null == from || from.length() == 0) {
			return src;
		}
		return src.replace(from, null == to ? "" : to);
	}

	/**
	 * 集合转为以分隔符连接的字符串
	 */
	public static String strCollToStr(Collection coll, String separator) {
		StringBuilder sb = new StringBuilder();
		if (null == coll) {
			return "";
		}
		// The separator goes only between items, so a list of a and b gives "a,b". A null element
		// is written as "null".
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}
}
