package com.dalrerix.fieldview.util.typewriter.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;
import com.dalrerix.fieldview.util.typewriter.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns cursor rows into typed entities through CursorMarshaller, and entities into ContentValues
 * through a ContentValuesMarshaller.
 */
public class TypedResolver {
	
	private final ContentResolver resolver;
	
	public TypedResolver(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public <T> T get(Uri uri, Class<T> entity) {
		return get(uri, null, null, null, entity);
	}
	
	public <T> T get(Uri uri, String[] projection, Class<T> entity) {
		return get(uri, projection, null, null, entity);
	}

	public <T> T get(Uri uri, String where, String[] whereArgs, Class<T> entity) {
		return get(uri, null, where, whereArgs, entity);
	}
	
	/**
	 * Maps only the first row. With no rows it returns a new default-constructed instance, never
	 * null.
	 */
	public <T> T get(Uri uri, String[] projection, String where, String[] whereArgs, Class<T> entity) {
		TelemetryHelper.PoisonPill.execute(getClass(), uri.toString());
		
		final Cursor cursor = resolver.query(uri, projection, where, whereArgs, null);
		// The finally block closes the cursor even when marshalling throws.
		try {
			return (cursor.moveToFirst() ? new CursorMarshaller<T>(entity).marshall(cursor) : ClassUtil.newInstance(entity));
		}
		finally {
			cursor.close();
		}
	}
	
	public <T> List<T> query(Uri uri, Class<T> entity) {
		return query(uri, null, null, entity);
	}

	public <T> List<T> query(Uri uri, String where, String[] whereArgs, Class<T> entity) {
		return query(uri, null, where, whereArgs, null, entity);
	}
	
	public <T> List<T> query(Uri uri, String[] projection, String where, String[] whereArgs, Class<T> entity) {
		return query(uri, projection, where, whereArgs, null, entity);
	}
	
	public <T> List<T> query(Uri uri, String where, String[] whereArgs, String orderBy, Class<T> entity) {
		return query(uri, null, where, whereArgs, orderBy, entity);
	}
	
	/**
	 * Returns an empty list, never null, when the provider gives no cursor or no rows.
	 */
	public <T> List<T> query(Uri uri, String[] projection, String where, String[] whereArgs, String orderBy, Class<T> entity) {
		TelemetryHelper.PoisonPill.execute(getClass(), uri.toString());
		
		List<T> results = new ArrayList<T>();
		// Built once per query, so the setter lookup is shared by every row.
		CursorMarshaller<T> marshaller = new CursorMarshaller<T>(entity);
		
		Cursor cursor = resolver.query(uri, projection, where, whereArgs, orderBy);
		if(cursor != null) {
			try {
			    // A fresh cursor sits before the first row, so the first moveToNext lands on row
			    // 0.
			    while(cursor.moveToNext()) {
			        results.add(marshaller.marshall(cursor));
			    }
			}
			finally {
				cursor.close();
			}
		}
		
		return results;
	}
	
	public <T> Uri insert(Uri uri, T entity, ContentValuesMarshaller<T> marshaller) {
		TelemetryHelper.PoisonPill.execute(getClass(), uri.toString());
		
		ContentValues values = marshaller.marshall(entity, ContentValues.class);
		// Returns the Uri that the provider reports for the new row.
		return resolver.insert(uri, values);
	}
	
	public <T> int update(Uri uri, T entity, String where, String[] whereArgs, ContentValuesMarshaller<T> marshaller) {
		TelemetryHelper.PoisonPill.execute(getClass(), uri.toString());
		
		ContentValues values = marshaller.marshall(entity, ContentValues.class);
		// Returns the number of rows the provider reports as updated.
		return resolver.update(uri, values, where, whereArgs);
	}
	
}
