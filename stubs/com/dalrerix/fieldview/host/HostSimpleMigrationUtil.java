// Stands in for the managed host's folder-layout migration (the host side of
// util/file/BaseSimpleMigrationUtil). The host stand-in only ever writes the current layout, so
// no migration is ever pending.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil;

public class HostSimpleMigrationUtil extends BaseSimpleMigrationUtil {

    @Override
    public boolean getSimpleMigrationRequired() {
        return false;
    }

    /**
     * Nothing to migrate, so it always succeeds.
     */
    @Override
    public boolean doSimpleMigration() {
        return true;
    }
}
