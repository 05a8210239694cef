/*
 * Treats the process working directory as the root and joins path segments with exactly one "/" at
 * each joint. It relies on StrUtil.isNull to skip empty segments, and addMore folds add over any
 * number of segments.
 */
package com.allenor.common.util;

/**
 * 路径工具类
 */
public class PathUtil {

	/**
	 * 程序运行的根目录
	 */
	public static String getAbsRootDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * 项目根目录（即程序运行的目录）
	 */
	public static String getProjectRootDir() {
		return getAbsRootDir();
	}

	/**
	 * 连接两段路径，连接处只保留一个/，保留最后一段末尾的/
	 */
	public static String add(String first, String second) {
		if (StrUtil.isNull(first)) {
			return second;
		}
		if (StrUtil.isNull(second)) {
			return first;
		}
		// Example: add("a//", "/b/") strips the segments to "a" and "b/" and returns "a/b/".
		while (first.endsWith("/")) {
			first = first.substring(0, first.length() - 1);
		}
		while (second.startsWith("/")) {
			second = second.substring(1);
		}
		return first + "/" + second;
	}

	/**
	 * 连接多段路径
	 */
	public static String addMore(String... paths) {
		// Starting from "" means the first non-empty segment is returned unchanged by the isNull
		// branch, so its leading "/" is kept: addMore("/x", "y") gives "/x/y". Segments that are
		// blank or read "null" are skipped.
		String result = "";
		for (String path : paths) {
			result = add(result, path);
		}
		return result;
	}
}
