package com.dalrerix.fieldview.util.typewriter.introspection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClassMapper {

	private ClassMapper() {}
	
	/**
	 * One MappedClass per class for the life of the process. Entries are never removed.
	 */
	private static final Cache CACHE = new Cache();
	
	public static <T> MappedClass<T> get(Class<T> klass) {
		// The check and the put are separate steps, so concurrent first calls may each build a
		// mapping, and the last put is kept.
		MappedClass<T> mappedClass = CACHE.get(klass);
		if (mappedClass == null) {
			mappedClass = new MappedClass<T>(klass);
			CACHE.put(klass, mappedClass);
		}
		
		return mappedClass;
	}
	
	static class Cache {
		private final Map<Class<?>, MappedClass<?>> map;
		
		@SuppressWarnings("unchecked")
		public <T> MappedClass<T> get(Class<T> klass) {
			return (MappedClass<T>)map.get(klass);
		}
		
		public <T> void put(Class<T> klass, MappedClass<T> mappedClass) {
			map.put(klass, mappedClass);
		}
		
		Cache() {
			map = Collections.synchronizedMap(new HashMap<Class<?>, MappedClass<?>>(128));
		}
	}
	
}
