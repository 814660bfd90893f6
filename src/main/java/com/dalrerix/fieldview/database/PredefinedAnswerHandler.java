/*
 * Loads predefined answers and their groups through content URIs, and builds the list URIs used
 * for answer lists. getHierarchicalPredfinedAnswers walks the answer tree of a group from the root
 * level, issuing one query for each level it visits, and flattens the result into a single list in
 * display order, marking each entry with its depth. The static builders only assemble URIs and do
 * not query anything.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.model.PredefinedAnswerGroup;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;
import java.util.List;

public class PredefinedAnswerHandler extends BaseHandler<PredefinedAnswer> {
    public PredefinedAnswerHandler(Context context) {
        super(context);
    }

    public List<PredefinedAnswer> getHierarchicalPredfinedAnswers(long parentGroupId) {
        // Parent id 0 and depth 0 select the top-level answers of the group.
        return getPredefinedAnswerChildren(parentGroupId, 0L, 0);
    }

    /**
     * Depth-first flatten: each answer is followed straight away by its descendants. For example,
     * root A with children a1 and a2, then root B, gives [A, a1, a2, B]. Only depth-0 entries
     * start out visible, and a further query runs only for answers whose child count is positive.
     */
    private List<PredefinedAnswer> getPredefinedAnswerChildren(long groupId, long parentId, int depth) {
        List<PredefinedAnswer> predefinedAnswers = new ArrayList<>();
        List<PredefinedAnswer> allPredefinedAnswers = query(ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_LIST, groupId).buildUpon()
                .appendQueryParameter("predefined_answer_parent_id", String.valueOf(parentId))
                .build());

        for (PredefinedAnswer predefinedAnswer : allPredefinedAnswers) {
            predefinedAnswer.setVisible(depth == 0);
            predefinedAnswer.setDepth(depth);
            predefinedAnswers.add(predefinedAnswer);
            if (predefinedAnswer.getChildCount() > 0) {
                predefinedAnswers.addAll(getPredefinedAnswerChildren(groupId, predefinedAnswer.getId(), depth + 1));
            }
        }

        return predefinedAnswers;
    }

    public PredefinedAnswerGroup getPredefinedAnswerGroup(long groupId) {
        Uri predefinedAnswerGroupUri = ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_GROUP, groupId);
        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.get(predefinedAnswerGroupUri, PredefinedAnswerGroup.class);
    }

    public static Uri buildPredefinedAnswerListUri(long groupId, boolean includeEmptyRow) {
        // The flag is sent as the text "true" or "false".
        return ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_LIST, groupId).buildUpon()
                .appendQueryParameter("includeEmptyRow", String.valueOf(includeEmptyRow)).build();
    }

    public static Uri buildSqlAnswerListUri(long adHocElementId, long usrId) {
        // The element id is appended to the path and the user id is added as a query parameter.
        return ContentUris.withAppendedId(Uris.SQL_ANSWER_LIST, adHocElementId).buildUpon().appendQueryParameter("user_id", String.valueOf(usrId)).build();
    }

    @Override
    public Class<PredefinedAnswer> getType() {
        return PredefinedAnswer.class;
    }

    @Override
    public ContentValuesMarshaller<PredefinedAnswer> getContentValuesMarshaller() {
        return null;
    }
}
