// Stands in for the managed host's device self-onboarding service (the host side of
// util/JavaDeviceSelfOnboardingService): plain, the server offers no project to download.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService;

import java.util.ArrayList;
import java.util.List;

public class HostDeviceSelfOnboardingService implements JavaDeviceSelfOnboardingService {

    /**
     * An empty list (a null one would mean the call failed).
     */
    @Override
    public List<DeviceSelfOnboardingProject> GetProjects() {
        return new ArrayList<>();
    }

    @Override
    public DeviceSelfOnboardingEnrollment GetEnrollmentForProject(long projectId) {
        return null;
    }
}
