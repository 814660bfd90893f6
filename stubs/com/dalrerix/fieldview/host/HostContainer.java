// Stands in for the managed host's service container (the host side of FVResolvableContainer,
// peer cybezo/FVContainer): maps each type the app resolves to the host stand-in's
// implementation of it.
package com.dalrerix.fieldview.host;

import android.content.Context;

import com.dalrerix.fieldview.FVResolvableContainer;
import com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator;
import com.dalrerix.fieldview.util.BaseBlobUtil;
import com.dalrerix.fieldview.util.BaseDatabaseWrapper;
import com.dalrerix.fieldview.util.BaseOvernightSyncUtil;
import com.dalrerix.fieldview.util.BasePendoUtil;
import com.dalrerix.fieldview.util.BaseSecureStorageService;
import com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService;
import com.dalrerix.fieldview.util.JavaLoginService;
import com.dalrerix.fieldview.util.JavaMvxMessenger;
import com.dalrerix.fieldview.util.MauiContentService;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseFileUtils;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;
import com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HostContainer implements FVResolvableContainer {

    private final Map<Class<?>, Object> registrations = new HashMap<>();

    /**
     * @param context    the application context
     * @param baseFolder the folder all project folders live in
     */
    public HostContainer(Context context, File baseFolder) {
        HostFileStructure fileStructure = new HostFileStructure(baseFolder);
        register(BaseFileStructure.class, fileStructure);
        register(BaseFileUtils.class, new HostFileUtils(fileStructure));
        register(BaseProjectFolderUtil.class, new HostProjectFolderUtil(fileStructure));
        register(BaseSimpleMigrationUtil.class, new HostSimpleMigrationUtil());
        register(BasePendoUtil.class, new HostPendoUtil());
        register(BaseBlobUtil.class, new HostBlobUtil());
        register(BaseOvernightSyncUtil.class, new HostOvernightSyncUtil());
        register(BaseDatabaseWrapper.class, new HostDatabaseWrapper());
        register(BaseSecureStorageService.class, new HostSecureStorageService(context));
        register(JavaMvxMessenger.class, new HostMvxMessenger());
        register(JavaLoginService.class, new HostLoginService());
        register(JavaDeviceSelfOnboardingService.class, new HostDeviceSelfOnboardingService());
        register(MauiContentService.class, new HostMauiContentService());
        register(FieldViewEvaluator.Factory.class, new HostEvaluatorFactory());
    }

    private <T> void register(Class<T> type, T implementation) {
        registrations.put(type, implementation);
    }

    /**
     * The same instance for every call with a type; an unregistered type throws
     * IllegalArgumentException.
     */
    @Override
    public <T> T Resolve(Class<T> type) {
        Object implementation = registrations.get(type);
        if (implementation == null) {
            throw new IllegalArgumentException("Nothing registered for " + type.getName());
        }
        return type.cast(implementation);
    }
}
