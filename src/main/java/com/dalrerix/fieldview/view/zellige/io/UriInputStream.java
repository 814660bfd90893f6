/*
 * Wraps the stream a ContentResolver opens for a content-scheme Uri. The constructor throws
 * IOException for a null Uri or any other scheme before opening anything. Single-byte reads and
 * close are passed straight to that stream.
 */
package com.dalrerix.fieldview.view.zellige.io;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class UriInputStream extends InputStream {
    private final InputStream wrappedInputStream;

    public UriInputStream(Context context, Uri uri) throws IOException {
        if (uri == null || !("content".equalsIgnoreCase(uri.getScheme()))) {
            throw new IOException("Uri not valid: " + uri);
        }
        this.wrappedInputStream = context.getContentResolver().openInputStream(uri);
    }

    @Override
    public int read() throws IOException {
        return wrappedInputStream.read();
    }

    @Override
    public void close() throws IOException {
        // Close is skipped when no wrapped stream was obtained.
        if (wrappedInputStream != null) {
            wrappedInputStream.close();
        }
    }
}
