/*
 * Abstract contract for starting a session for a user and organisation, and for ending that
 * session.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.User;

public abstract class BasePendoUtil {

    public abstract void startSession(User user, Organisation organisation);

    public abstract void endSession();

}
