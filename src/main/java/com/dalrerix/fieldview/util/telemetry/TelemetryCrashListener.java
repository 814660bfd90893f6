/*
 * Adds the current session dimensions to each crash report, as one text attachment per map entry
 * built from its key and value. Every report is processed and sent without waiting for user
 * confirmation.
 */
package com.dalrerix.fieldview.util.telemetry;

import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemetryCrashListener extends AbstractCrashesListener {

    @Override
    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
        List<ErrorAttachmentLog> configurationAttachments = new ArrayList<ErrorAttachmentLog>();


        // The shared map is read when the report is built, so the attachments hold whatever
        // device, project, user and version values were set last.
        for (Map.Entry<String, String> dimension : TelemetryDimensions.SessionDimensions.entrySet())
            configurationAttachments.add(ErrorAttachmentLog.attachmentWithText(dimension.getKey(), dimension.getValue()));

        return configurationAttachments;
    }

    @Override
    public boolean shouldAwaitUserConfirmation() {
        return false;
    }

    @Override
    public boolean shouldProcess(ErrorReport errorReport) {
        return true;
    }
}
