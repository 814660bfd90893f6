// Stands in for the managed host's product-analytics sessions (the host side of
// util/BasePendoUtil): plain, no analytics session is started and nothing is sent.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.util.BasePendoUtil;

public class HostPendoUtil extends BasePendoUtil {

    @Override
    public void startSession(User user, Organisation organisation) {
    }

    @Override
    public void endSession() {
    }
}
