package com.dalrerix.fieldview.util.typewriter.introspection;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;
import com.dalrerix.fieldview.util.typewriter.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class MappedClass<T> {

	private final Map<String, Method> annotationToMethodMap = new HashMap<String, Method>();
	private final Map<String, Method> columnToMethodMap = Collections.synchronizedMap(new HashMap<String, Method>());
	private final List<Method> methods;
	
    MappedClass(Class<T> klass) {
    	// Holds public methods only, including inherited ones.
    	this.methods = Arrays.asList(klass.getMethods());
    	
    	for (Method method : methods) {
    		Mapper mapper = method.getAnnotation(Mapper.class);
    		if (mapper != null) {
    			// On duplicate @Mapper values the later method wins, and getMethods order is
    			// unspecified.
    			annotationToMethodMap.put(mapper.value(), method);
    		}
    	}
    }
    
    /**
     * Returns null when no setter matches the column.
     */
    public Method getSetter(String column) {
    	Method method = annotationToMethodMap.get(column); 
    	if (method == null) {
    		method = columnToMethodMap.get(column);
    		if (method == null) {
    			method = findSetterMethodFromColumnName(column);
    			columnToMethodMap.put(column, method);
    		}
    	}
    	
    	return method;
    }
    
    private Method findSetterMethodFromColumnName(String column) {
    	Method result = null;
    	String methodName = StringUtil.getCamelCaseSetterMethodName(column);
    	for (Method method : this.methods) {
    		// Matches by name only, so the first overload found wins whatever its parameter type.
    		if (method.getName().equals(methodName)) {
    			result = method;
    			break;
    		}
    	}
    	
    	return result;
    }
}
