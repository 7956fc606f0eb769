/*
 * Scans a class for its JS-bridge methods, keyed by name and sorted into two JsMethod kinds by
 * ParameterType's code, and tests whether one class is the same as or assignable to another.
 */
package com.common.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

final class Utils {

	/**
	 * 获取JS桥的所有方法
	 * 
	 * @param module 模块名
	 * @param injectedCls JS桥对象类
	 * @return the all method
	 */
	public static HashMap<String, JsMethod> getAllMethod(String module, final Class injectedCls) {
		HashMap<String, JsMethod> mMethodsMap = new HashMap<String, JsMethod>();
		Method[] methods = injectedCls.getDeclaredMethods();
		for (Method method : methods) {
			// Modifiers must equal exactly public|static, so a method that is also final or
			// synchronized is skipped.
			if(method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)){
				continue;
			}
			String name = method.getName();
			if (name == null) {
				continue;
			}
			Class[] parameters = method.getParameterTypes();
			int methodtype = ParameterType.getParameterType(parameters);

			// 按参数类型码区分两类方法，其余类型忽略
			switch (methodtype) {
			case 11:
			case 22:
			case 23:
			case 33:
			case 51:
				// Overloads share a name, so a later method with the same name replaces an earlier
				// one in the map.
				mMethodsMap.put(name, JsMethod.create(false, module, method, methodtype));
				break;

			case 21:
			case 31:
			case 32:
			case 41:
				mMethodsMap.put(name, JsMethod.create(true, module, method, methodtype));
				break;
			default:
				break;
			}
		}
		return mMethodsMap;
	}

	public static boolean classIsRelative(Class cla1, Class cla2) {
		if (cla1 == null || cla2 == null) {
			return false;
		}
		// True when cla1 is cla2 or extends or implements it. A null on either side gives false.
		return cla2.isAssignableFrom(cla1) || cla2.equals(cla1);
	}

}
