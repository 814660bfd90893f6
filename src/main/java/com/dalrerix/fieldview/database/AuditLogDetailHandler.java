/*
 * Stores field-level audit detail rows through the content provider at Uris.AUDIT_LOG_DETAIL,
 * flattening each AuditLogDetail into four columns. insert writes the row through the base
 * handler, copies the provider's id onto the caller's object and returns that same object.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.AuditLogDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class AuditLogDetailHandler extends BaseHandler<AuditLogDetail> {
    public AuditLogDetailHandler(Context context) {
        super(context);
    }

    public AuditLogDetail insert(AuditLogDetail auditLogDetail) {
        auditLogDetail.setAuditLogDetailId(insert(Uris.AUDIT_LOG_DETAIL, auditLogDetail));
        return auditLogDetail;
    }

    @Override
    public Class<AuditLogDetail> getType() {
        return AuditLogDetail.class;
    }

    @Override
    public ContentValuesMarshaller<AuditLogDetail> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<AuditLogDetail>() {
            @Override
            public ContentValues from(AuditLogDetail detail) {
                ContentValues cv = new ContentValues();

                cv.put("AuditLogID", detail.getAuditLogId());
                cv.put("FieldName", detail.getFieldName());
                // Both data columns are cut to the same resource-defined length before storing;
                // the audit log id and field name are stored as given.
                cv.put("NewData", truncateIfTooLong(detail.getNewData()));
                cv.put("OldData", truncateIfTooLong(detail.getOldData()));

                return cv;
            }
        };
    }

    /**
     * Keeps the first maxLen characters when the value is longer, and returns null or empty input
     * unchanged. With a limit of 10, a 15-character value keeps its first 10 characters and a
     * 10-character value is kept whole.
     */
    private String truncateIfTooLong(String s) {
        Context context = getContext();
        int maxLen = context.getResources().getInteger(R.integer.length_audit_log_detail_data);
        if (!TextUtils.isEmpty(s) && s.length() > maxLen) {
            s = s.substring(0, maxLen);
        }

        return s;
    }
}
