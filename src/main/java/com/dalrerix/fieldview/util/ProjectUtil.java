/*
 * Looks up the current project by building a fresh ProjectHandler on the given context for each
 * call and returning that handler's current project.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;

import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.model.Project;

public class ProjectUtil {
    public static Project getCurrentProject(Context context){
        ProjectHandler projectHandler = new ProjectHandler(context);
        return projectHandler.getCurrentProject();
    }
}
