package com.dalrerix.fieldview.util.typewriter.cursor;

import android.database.Cursor;

import com.dalrerix.fieldview.util.typewriter.TypeWriter;
import com.dalrerix.fieldview.util.typewriter.introspection.ClassMapper;
import com.dalrerix.fieldview.util.typewriter.introspection.MappedClass;
import com.dalrerix.fieldview.util.typewriter.logger.TypeWriterLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Builds one T per cursor row by matching column names to setters. T needs an accessible
 * no-argument constructor.
 */
public class CursorMarshaller<T> {

    /**
     * Setter parameter kinds. Any other type maps to DEFAULT, which numeric columns read as int.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_DOUBLE = 2;
    private static final int TYPE_FLOAT = 3;
    private static final int TYPE_LONG = 4;
    
    private final Class<T> klass;
    
    private final MappedClass<T> mappedClass;
    
    private final TypeWriterLogger logger;
    
    public CursorMarshaller(Class<T> klass) {
        this.klass = klass;
        this.mappedClass = ClassMapper.get(klass);
        this.logger = TypeWriter.getLogger();
    }
    
    @SuppressWarnings("cast")
    public T marshall(Cursor cursor) {
        
        // A fresh cursor is at -1, so the caller must move it onto a row first.
        if(cursor.getPosition() < 0) {
            throw new RuntimeException("Cursor position less than 0: " + cursor.getPosition());
        }
        
        // Declared outside the try so the error message can name the setter that failed.
        Method currentMethod = null;
        
        try {
        	final T instance = klass.newInstance();
        	final List<String> columns = Arrays.asList(cursor.getColumnNames());
    		        	
        	for (String column : columns) {
        		currentMethod = mappedClass.getSetter(column);
        		
        		if (currentMethod != null) {
        			int type = getParameterTypeId(currentMethod);
        			int columnIndex = cursor.getColumnIndexOrThrow(column);
        			
        			Object result = getObjectFromCursor(cursor, columnIndex, type);
        			// SQL NULL gives null, so the setter is skipped and the field keeps its
        			// constructed value.
        			if (result != null) {
        				currentMethod.invoke(instance, result);
        				if (logger != null) logger.onSetterInvoked(currentMethod, result);
        			}
        		}
    		}
        	
        	return instance;
        }
        catch (Exception e) {
        	// Every failure is rethrown unchecked, naming the class and the setter if one was
        	// reached.
        	String message = "Failed to marshall " + this.klass.getName() 
        			+ (currentMethod != null ? ": " + currentMethod.getName() : "");
            throw new RuntimeException(message, e);
        }
    }
    
    private int getParameterTypeId(Method method) {
    	int id = TYPE_DEFAULT;
    	// The setter must take at least one parameter; the first one decides how the value is
    	// read.
    	Class<?> type = method.getParameterTypes()[0];
        
        if (type.equals(long.class) || type.equals(Long.class)) {
        	id = TYPE_LONG;
        }
        else if (type.equals(float.class) || type.equals(Float.class)) {
        	id = TYPE_FLOAT;
        }
        else if (type.equals(double.class) || type.equals(Double.class)) {
        	id = TYPE_DOUBLE;
        }
        else if (type.equals(int.class) || type.equals(Integer.class)) {
        	id = TYPE_INT;
        }
        
        return id;
    }
    
    @SuppressWarnings("cast")
    private Object getObjectFromCursor(Cursor cursor, int columnIndex, int type) {
    	Object result = null;
    	
    	// Dispatches on the stored column type. String and blob values are passed as they are,
    	// whatever the setter's type.
    	switch (cursor.getType(columnIndex)) {
    		case Cursor.FIELD_TYPE_INTEGER:
    		// Integer and float storage are handled alike; the setter's type picks the getter.
    		case Cursor.FIELD_TYPE_FLOAT:
    			switch (type) {
					case TYPE_LONG:
						result = Long.valueOf(cursor.getLong(columnIndex));
						break;
					case TYPE_FLOAT:
						result = Float.valueOf(cursor.getFloat(columnIndex));
						break;
					case TYPE_DOUBLE:
						result = Double.valueOf(cursor.getDouble(columnIndex));
						break;
					case TYPE_INT:
					case TYPE_DEFAULT:
					default: 
						// Integer for int setters and for every unlisted setter type.
						result = Integer.valueOf(cursor.getInt(columnIndex));
				}
    			break;
    		case Cursor.FIELD_TYPE_STRING:
    			result = cursor.getString(columnIndex);
    			break;
    		case Cursor.FIELD_TYPE_BLOB:
    			result = cursor.getBlob(columnIndex);
    			break;
    		case Cursor.FIELD_TYPE_NULL:
    		default:
    			break;
    	}
    	
    	return result;
    }
    
}
