/*
 * Abstract contract for moving passwords between SyncSettings and secure storage: loading,
 * storing, removing a settings key, and migrating projects into secure storage.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.SyncSettings;

public abstract class BaseSecureStorageService {

    public abstract void populatePasswordFromSecureStorage(SyncSettings settings);

    public abstract void storePasswordInSecureStorage(SyncSettings settings);

    public abstract void migrateProjectsToSecureStorage();

    public abstract void removeSecureStorageKey(SyncSettings settings);

}
