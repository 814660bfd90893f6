/*
 * Contract for a provider of "Maui" content: it can launch a named content view, optionally with
 * string key/value pairs, or give a factory that builds such a view as a View to embed.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface MauiContentService {
    MauiEmbeddingFactory getMauiEmbeddingFactory(Context context);

    boolean launchContentView(String viewName);

    boolean launchContentView(String viewName, Map<String, String> values);

    interface MauiEmbeddingFactory {

        View getMauiView(String viewName);

        View getMauiView(String viewName, Map<String, String> values);
    }
}
