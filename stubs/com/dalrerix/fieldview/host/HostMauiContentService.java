// Stands in for the managed host's embedded cross-platform screens (the host side of
// util/MauiContentService): plain, the stand-in has no such screens, so none is launched and no
// view is made.
package com.dalrerix.fieldview.host;

import android.content.Context;
import android.view.View;

import com.dalrerix.fieldview.util.MauiContentService;

import java.util.Map;

public class HostMauiContentService implements MauiContentService {

    @Override
    public MauiEmbeddingFactory getMauiEmbeddingFactory(Context context) {
        return new MauiEmbeddingFactory() {
            @Override
            public View getMauiView(String viewName) {
                return null;
            }

            @Override
            public View getMauiView(String viewName, Map<String, String> values) {
                return null;
            }
        };
    }

    @Override
    public boolean launchContentView(String viewName) {
        return false;
    }

    @Override
    public boolean launchContentView(String viewName, Map<String, String> values) {
        return false;
    }
}
