package com.common.utils;

import java.lang.reflect.Field;

/**
 * 反射读取工具
 */
public final class MiscUtils {

	/**
	 * Get static field value
	 *
	 * @param className
	 * @param fieldName
	 * @return
	 */
	public static String getStringFieldValue(String className, String fieldName) {
		String result = null;

		try {
			Class<?> cla = Class.forName(className);
			Field field = cla.getField(fieldName);
			// Passing the Class as the receiver works only because a static field ignores it. A
			// missing class or field, a non-static field or a non-String value all give null.
			result = (String) field.get(cla);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Check the classes exists already
	 *
	 * @param className
	 * @return
	 */
	public static boolean checkClass(String className) {
		// Only ClassNotFoundException gives false. Other loading errors propagate.
		boolean flag = true;
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			flag = false;
		}
		return flag;
	}
}
