/*
 * Answers permission questions by querying the app's content provider. Each check builds a URI
 * from Uris, adding the user, right id or right name as query parameters, and reads the first
 * column of the first row. A null cursor or an empty result counts as no right. getTaskRight runs
 * up to three name-based checks for a task marker. It composes each right name from the user id,
 * one of the RIGHT_ prefixes and the requested right type. getViewTaskRights reads every row for a
 * user and collects the enabled right ids, while buildTaskWorkflowTemplateDetailUri only builds a
 * URI and runs no query.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.model.UserRight;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.HashSet;
import java.util.Set;

public class UserRightHandler extends BaseHandler<UserRight> {
    /**
     * Task right names are the user id, then one of these prefixes, then the right type. For user
     * 42 and type "Edit", this prefix gives "42Tasks Issued To - Edit".
     */
    public static final String RIGHT_TASKS_ISSUED_TO = "Tasks Issued To - ";
    public static final String RIGHT_TASKS_ISSUED_BY = "Tasks Issued By - ";
    public static final String RIGHT_ORIGINAL_TASKS = "All Tasks - ";

    public static final String RIGHT_EMAIL_FORM = "Email Form";
    public static final String RIGHT_CREATE_FORM = "Create Form";


    public UserRightHandler(@NonNull Context context) {
        super(context);
    }

    /**
     * A null user has no rights and triggers no query; any other user goes on to the id-based
     * check.
     */
    public boolean isRightEnabled(@Nullable User user, int rightId) {
        if (user == null) {
            return false;
        }
        return isRightEnabled(user.getUserId(), rightId);
    }

    public boolean canViewForm(String formType) {
        Uri uri = Uris.TASK_RIGHT.buildUpon().appendPath(formType).build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean canView = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Any nonzero value allows viewing here, whereas the isRightEnabled checks need
                // exactly 1; a cursor with no rows leaves canView false.
                canView = cursor.getInt(0) != 0;
            }
            cursor.close();
        }
        return canView;
    }

    public boolean isRightEnabled(long userId, int rightId) {
        Uri uri = Uris.CHECK_USER_RIGHT_BY_ID.buildUpon()
                .appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("right_id", String.valueOf(rightId))
                .build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean enabled = false;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only a value of exactly 1 counts as enabled, so 0, any other number or an empty
                // cursor all give false.
                enabled = cursor.getInt(0) == 1;
            }
            cursor.close();
        }

        return enabled;
    }

    public boolean isRightEnabled(String rightName) {
       // The whole right name is the only parameter and no user id is added here, so callers such
       // as getTaskRight must already have built the user id into the name.
       Uri uri = Uris.CHECK_USER_RIGHT_BY_NAME.buildUpon()
                .appendQueryParameter("right_name", rightName)
                .build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean enabled = false;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                enabled = cursor.getInt(0) == 1;
            }
            cursor.close();
        }

        return enabled;
    }

    public static Uri buildTaskWorkflowTemplateDetailUri(long taskIssuedToOrganisationId,long taskIssuedByOrganisationId) {
        User user = P2D2.getCurrentUser();
        // With no signed-in user, the organisation id sent is 0.
        long userOrganisationId = user != null ? user.getOrganisationId() : 0;

        return Uris.WORKFLOW_TEMPLATE_DETAIL_TASK.buildUpon()
                .appendQueryParameter("user_organisation_id", String.valueOf(userOrganisationId))
                .appendQueryParameter("task_issued_to_organisation_id", String.valueOf(taskIssuedToOrganisationId))
                .appendQueryParameter("task_issued_by_organisation_id", String.valueOf(taskIssuedByOrganisationId))
                .build();
    }

    // Checks the given right for this task under the all-tasks, issued-by and issued-to rights in turn
    public boolean getTaskRight(PointOfInterest selectedMarker, long userId, String rightType) {
        // Each later check runs only while hasRight is still false, so the first rule that grants
        // the right stops any further provider queries. A child task whose issuing and receiving
        // organisations both differ from the user's organisation gets false.
        boolean hasRight;
        // The all-tasks right only applies to tasks that have no parent task.
        if(selectedMarker.getTaskParentId() == null || selectedMarker.getTaskParentId().isEmpty()) {
            // For user 42 and right type "Edit", this looks up "42All Tasks - Edit".
            hasRight = isRightEnabled(userId + RIGHT_ORIGINAL_TASKS + rightType);
        } else {
            hasRight = false;
        }


        // Tasks issued by the current user's organisation.
        if(!hasRight && selectedMarker.getIssuedByOrganisationId() == P2D2.getCurrentUser().getOrganisationId()) {
            hasRight = isRightEnabled(userId + RIGHT_TASKS_ISSUED_BY + rightType);
        }

        // Tasks issued to the current user's organisation.
        if(!hasRight && selectedMarker.getIssuedToOrganisationId() == P2D2.getCurrentUser().getOrganisationId()) {
            hasRight = isRightEnabled(userId + RIGHT_TASKS_ISSUED_TO + rightType);
        }
        return hasRight;
    }

    public Set<Integer> getViewTaskRights(long userId) {
        // The user id becomes the last path segment of the user-rights URI.
        Uri uri = ContentUris.withAppendedId(Uris.USER_RIGHTS, userId);
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        Set<Integer> enabledRights = new HashSet<>();
        Set<Integer> seenRights = new HashSet<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int rightId = cursor.getInt(cursor.getColumnIndexOrThrow("RightID"));
                int enabled = cursor.getInt(cursor.getColumnIndexOrThrow("Enabled"));
                // Only the first row seen for a right id decides it. Rows (5, Enabled 0) then (5,
                // Enabled 1) leave 5 out, while the reverse order includes it, so the provider's
                // row order matters.
                if(!seenRights.contains(rightId) && enabled == 1) {
                    enabledRights.add(rightId);
                }
                seenRights.add(rightId);
            }
            cursor.close();
        }
        return enabledRights;
    }

    @Override
    public ContentValuesMarshaller<UserRight> getContentValuesMarshaller() {
        return null;
    }

    @Override
    public Class<UserRight> getType() {
        return null;
    }
}
