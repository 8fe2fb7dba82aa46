/*
 * Builds the JSON by reflection: fields() gathers a class's own non-static, non-transient,
 * non-synthetic fields into a name-sorted map, toJSON writes each field's value under its name,
 * and toMemorizeHolder reads them back by field type. A JSON or reflection error is printed and
 * whatever was built so far is returned.
 */
package com.galsato.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The socket's JSON bodies: a holder to its JSON text and back. The keys are the holder's field
 * names, in name order, so one holder always gives the same text.
 */
public class JSON {

	public static String toJSON(MessageHolder holder) {
		return toJSON((Object) holder);
	}

	public static String toJSON(MemorizeHolder holder) {
		return toJSON((Object) holder);
	}

	public static MemorizeHolder toMemorizeHolder(String json) {
		MemorizeHolder holder = new MemorizeHolder();
		try {
			JSONObject object = new JSONObject(json);
			// A key missing from the text leaves that field at its default value; any field that
			// is not int or boolean gets a string or null.
			for (Field f : fields(MemorizeHolder.class).values()) {
				String name = f.getName();
				if (!object.has(name))
					continue;
				if (f.getType() == int.class)
					f.setInt(holder, object.getInt(name));
				else if (f.getType() == boolean.class)
					f.setBoolean(holder, object.getBoolean(name));
				else
					f.set(holder, object.isNull(name) ? null : object.getString(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return holder;
	}

	private static String toJSON(Object holder) {
		JSONObject object = new JSONObject();
		try {
			for (Field f : fields(holder.getClass()).values()) {
				Object value = f.get(holder);
				// JSONObject.put with a plain null removes the key, so NULL keeps null fields in
				// the text.
				object.put(f.getName(), value == null ? JSONObject.NULL : value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** The instance fields by name. */
	private static Map<String, Field> fields(Class<?> c) {
		Map<String, Field> fields = new TreeMap<String, Field>();
		for (Field f : c.getDeclaredFields()) {
			// Synthetic fields are skipped too, such as the outer-instance reference of an inner
			// class.
			if (f.isSynthetic() || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
				continue;
			f.setAccessible(true);
			fields.put(f.getName(), f);
		}
		return fields;
	}
}
