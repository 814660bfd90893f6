package com.dalrerix.fieldview.model;

/**
 * One line of the sync log. A log line is '|'-separated: time, log level, source, then the
 * message, which may itself contain '|'. toString gives the message, which is what the log list
 * shows.
 */
public class SyncLogItem {

    private String message;
    private int severityId;

    public SyncLogItem() {
    }

    /**
     * Splits a log line the way SyncLogUtil.formatLine does. A line with fewer than four fields is
     * kept whole as the message with severity 0; a level that is not a number throws
     * NumberFormatException.
     */
    public SyncLogItem(String line) {
        // The pipe is escaped because split takes a regular expression. split drops trailing empty
        // fields, so "t|1|src|msg|" loses its final '|'.
        String[] pieces = line.split("\\|");
        if (pieces.length >= 4) {
            // The level is trimmed, so " 2 " parses. The time in piece 0 and the source in piece 2
            // are not kept.
            severityId = Integer.parseInt(pieces[1].trim());
            StringBuilder text = new StringBuilder(pieces[3]);
            // Pieces 4 onward were cut out of the message by the split. For example, pieces 3 "a"
            // and 4 "b" are joined back to "a|b".
            for (int i = 4; i < pieces.length; i++) {
                text.append('|').append(pieces[i]);
            }
            message = text.toString();
        } else {
            message = line;
        }
    }

    public String getMessage() {
        return message;
    }

    public int getSeverityId() {
        return severityId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSeverityId(int severityId) {
        this.severityId = severityId;
    }

    @Override
    public String toString() {
        return message;
    }
}
