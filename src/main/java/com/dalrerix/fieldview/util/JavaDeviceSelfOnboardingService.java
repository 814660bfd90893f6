/*
 * Lists the projects a device can onboard to and returns the enrolment details for a chosen
 * project id. Project rows are plain public-field holders that convert lazily into a ProjectFile
 * and cache the first one built.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.ProjectFile;

import java.util.List;

public interface JavaDeviceSelfOnboardingService {

    /**
     * Extra key under which an onboarding project id is passed.
     */
    String ONBOARDING_PROJECT_ID_EXTRA_KEY = "onboardingProjectId";

    class DeviceSelfOnboardingProject {
        public long ProjectID;
        public String ProjectName;
        public long BusinessUnitOrganisationID;
        public String BusinessUnitName;
        public long EnterpriseOrganisationID;
        public String EnterpriseName;
        public boolean IsEligible;

        private ProjectFile _projectFile = null;

        /**
         * Returns just the business unit name when both names are equal; otherwise enterprise E
         * and unit U give "E / U".
         */
        private String getOrgName() {
            if ((BusinessUnitName).equals(EnterpriseName)) {
                return BusinessUnitName;
            }
            return EnterpriseName + " / " + BusinessUnitName;
        }

        public ProjectFile getProjectFile() {

            // The first call builds the ProjectFile and later calls return that same instance, so
            // field changes made after it are not reflected.
            ProjectFile data = _projectFile != null
                    ? _projectFile
                    : new ProjectFile(ProjectID, ProjectName, getOrgName(), null, false, IsEligible);

            _projectFile = data;

            return data;
        }
    }
    class DeviceSelfOnboardingEnrollment {
        public String ServerAddress;
        public String DeviceName;
        public String DevicePassword;
    }

    List<DeviceSelfOnboardingProject> GetProjects();

    DeviceSelfOnboardingEnrollment GetEnrollmentForProject(long projectId);
}
