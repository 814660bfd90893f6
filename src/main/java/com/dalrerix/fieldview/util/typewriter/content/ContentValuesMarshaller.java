package com.dalrerix.fieldview.util.typewriter.content;

import android.content.ContentValues;

public abstract class ContentValuesMarshaller<T> {
	/**
	 * The result always comes from from(); the class argument does not affect it.
	 */
	public ContentValues marshall(T object, Class<ContentValues> klass) {
		return from(object);
	}
	
	public abstract ContentValues from(T entity);
}
