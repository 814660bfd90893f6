package com.dalrerix.fieldview.provider;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentProvider;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A device pipe makes its reader wait for the writer; Robolectric's pipe is a plain temp file, so
 * a reader that comes before the framework's background writer sees an empty stream. This runs the
 * provider's PipeDataWriter to the end before the read side is handed out, which gives the reader
 * what a device pipe would: every byte, then end of stream.
 */
@Implements(ContentProvider.class)
public class ShadowPipeContentProvider extends ShadowContentProvider {

    /**
     * The writer runs here on the calling thread, so every byte is in the temp file before the
     * read end is returned.
     */
    @Implementation
    protected <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args,
            ContentProvider.PipeDataWriter<T> func) throws FileNotFoundException {
        try {
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            func.writeDataToPipe(fds[1], uri, mimeType, opts, args);
            // Closing the write end is what gives the reader end of stream after the last byte.
            fds[1].close();
            return fds[0];
        } catch (IOException e) {
            // The method may only throw FileNotFoundException, so pipe and writer failures are
            // reported as one.
            throw new FileNotFoundException("failure making pipe");
        }
    }
}
