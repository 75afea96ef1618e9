/*
 * Maps ids to classes; create builds a fresh instance through the no-argument constructor, returns
 * null for an unknown id, and wraps any construction failure in a RuntimeException.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import java.util.HashMap;
import java.util.Map;

public class FactoryMap<T> {

	private Map<String, Class<? extends T>> parts = new HashMap<String, Class<? extends T>>();

	public void put(String id, Class<? extends T> clazz) {
		parts.put(id, clazz);
	}

	public T create(String id) {
		Class<? extends T> clazz = parts.get(id);
		if (clazz == null) {
			return null;
		}
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
