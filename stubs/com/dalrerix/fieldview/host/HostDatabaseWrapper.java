// Stands in for the managed host's own database connections (the host side of
// util/BaseDatabaseWrapper): the stand-in keeps no connection of its own to the project database
// (the sample installer closes its one when done), so there is nothing to reset.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.util.BaseDatabaseWrapper;

public class HostDatabaseWrapper extends BaseDatabaseWrapper {

    @Override
    public void resetConnections() {
    }
}
