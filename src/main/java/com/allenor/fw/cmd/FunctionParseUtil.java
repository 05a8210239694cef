/*
 * Expands {@name(args)} calls inside configuration text. uuid is replaced with IDUtil.getID(), and
 * seq(a,b) with SeqNumHelper.getNewSeqNum on the two trimmed arguments. Any other name is left
 * exactly as written, because value starts as the whole match.
 */
package com.allenor.fw.cmd;

import com.allenor.common.util.IDUtil;
import com.allenor.common.util.SeqNumHelper;
import com.allenor.fw.exception.DataAccessException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解释配置中的函数
 *
 * <pre>
 * {@uuid()} 替换成新的UUID
 * {@seq(数据源,类型)} 替换成新的序列号
 * </pre>
 */
public class FunctionParseUtil {

	/**
	 * The reluctant .*? stops at the first ")}", so two calls in one string are matched
	 * separately.
	 */
	private static final Pattern FUNCTION = Pattern.compile("\\{@(\\w+)\\((.*?)\\)\\}");

	public static String parse(String text) {
		if (null == text) {
			return null;
		}
		Matcher mat = FUNCTION.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (mat.find()) {
			String name = mat.group(1);
			String value = mat.group();
			if (name.equalsIgnoreCase("uuid")) {
				value = IDUtil.getID();
			} else if (name.equalsIgnoreCase("seq")) {
				// With fewer than two comma-separated arguments, args[1] throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				String[] args = mat.group(2).split(",");
				try {
					value = String.valueOf(SeqNumHelper.getNewSeqNum(args[0].trim(), args[1].trim()));
				} catch (DataAccessException e) {
					throw new RuntimeException("取得序列号错误 : " + value, e);
				}
			}
			// quoteReplacement makes any $ or \ in the value come out literally instead of being
			// read as group references.
			mat.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		mat.appendTail(sb);
		return sb.toString();
	}
}
