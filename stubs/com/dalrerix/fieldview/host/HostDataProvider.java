// Stands in for the managed host's concrete data provider (the subclass of provider/DataProvider
// that the host registered under the authority com.dalrerix.fieldview.DataProvider). DataProvider
// already does all the work; the host only made it concrete.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.provider.DataProvider;

public class HostDataProvider extends DataProvider {
}
