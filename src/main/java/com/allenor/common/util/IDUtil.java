package com.allenor.common.util;

import java.util.UUID;

/**
 * ID 生成工具类
 */
public class IDUtil {
	/**
	 * 获得一个UUID
	 * 
	 * @return String UUID
	 */
	public static String getID() {
		String id = UUID.randomUUID().toString();
		id = StrUtil.replaceAll(id, "-", "");
		return id;
	}
}
