package com.dalrerix.fieldview.database;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

/**
 * For use with handlers where the content values marshaller isn't going to be used
 * instead just the type is used for reading out from the content provider.
 */
public class SkinnyHandler<T> extends BaseHandler<T> {
    private final Class<T> type;

    /**
     * The type is kept only so getType() can return it for reads.
     */
    public SkinnyHandler(Class<T> type) {
        super(P2D2.getContext());
        this.type = type;
    }

    @Override
    public ContentValuesMarshaller<T> getContentValuesMarshaller() {
        // Any write through a marshaller fails at once, since this handler is read-only.
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<T> getType() {
        return type;
    }
}
