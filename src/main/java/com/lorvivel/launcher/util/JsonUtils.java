package com.lorvivel.launcher.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class JsonUtils {
	/**
	 * Follows keys from the top object down, then fills a new bean from that object's fields by
	 * public field name; a String field missing there gets defValue. Returns null when a key is
	 * missing; malformed JSON throws.
	 */
	public static <T> T getBean(String json, List<String> keys, String defValue, Class<T> clazz) throws Exception {
		JSONObject obj = new JSONObject(json);
		for (String key : keys) {
			// optJSONObject gives null when the key is missing or its value isn't an object.
			obj = obj.optJSONObject(key);
			if (obj == null) {
				return null;
			}
		}
		// The bean class needs an accessible no-argument constructor.
		T bean = clazz.newInstance();
		// getFields lists public fields only, inherited ones included.
		for (Field field : clazz.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (field.getType() == String.class) {
				field.set(bean, obj.optString(field.getName(), defValue));
			} else if (obj.has(field.getName())) {
				// The raw JSON value is set as is; a value whose type doesn't fit the field throws
				// IllegalArgumentException.
				field.set(bean, obj.get(field.getName()));
			}
		}
		return bean;
	}
}
