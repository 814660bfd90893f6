/*
 * Writes audit log header rows to Uris.AUDIT_LOG. The marshaller maps six AuditLog fields to
 * columns, and insert stores the provider's generated id, taken from the returned URI, back on the
 * same object it returns.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalrerix.fieldview.model.AuditLog;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class AuditLogHandler extends BaseHandler<AuditLog> {
    public AuditLogHandler(Context context) {
        super(context);
    }

    public AuditLog insert(AuditLog auditLog) {
        // The id stays a string here; it is the last path segment of the URI the provider returns.
        auditLog.setAuditLogId(insert(Uris.AUDIT_LOG, auditLog));
        return auditLog;
    }

    @Override
    public Class<AuditLog> getType() {
        return AuditLog.class;
    }

    @Override
    public ContentValuesMarshaller<AuditLog> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<AuditLog>() {
            @Override
            public ContentValues from(AuditLog auditLog) {
                ContentValues cv = new ContentValues();

                // No AuditLogID column is written, so the row id comes from the provider.
                cv.put("OwnerID", auditLog.getOwnerId());
                cv.put("OwnerTypeID", auditLog.getOwnerTypeId());
                cv.put("UserID", auditLog.getUserId());
                cv.put("DateChanged", auditLog.getDateChanged());
                cv.put("ActionDesc", auditLog.getActionDesc());
                cv.put("DeviceID", auditLog.getDeviceId());

                return cv;
            }
        };
    }
}
