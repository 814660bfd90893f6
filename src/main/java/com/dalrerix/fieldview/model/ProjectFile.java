/*
 * Pairs a project id, name and device name with an optional local File and a selection flag. A
 * null file makes isOnboardable true. isDeletable, toString and compareTo are all computed from
 * that flag and the selected flag.
 */
package com.dalrerix.fieldview.model;

import java.io.File;

public class ProjectFile implements Comparable<ProjectFile> {

    private final long projectId;
    private final String projectName;
    private final String deviceName;

    private File file;
    private boolean selected;
    private boolean isOnboardEligible;

    public ProjectFile(long projectId, String projectName, String deviceName, File file, boolean selected, boolean isOnboardEligible) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.deviceName = deviceName;
        this.file = file;
        this.selected = selected;
        this.isOnboardEligible = isOnboardEligible;
    }

    /**
     * Deletable only when a file is present and the entry is not selected; for example, a selected
     * project that has a file is kept.
     */
    public boolean isDeletable() {
        return !isOnboardable() && !isSelected();
    }

    @Override
    public String toString() {
        return "ProjectFile{" +
                "unselected='" + !isSelected() + '\'' +
                ", downLoadable='" + isOnboardable() + '\'' +
                ", projectName='" + projectName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }

    /**
     * Equality uses projectId alone, so two entries for the same project with different files or
     * selection states compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectFile that = (ProjectFile) o;

        return projectId == that.projectId;
    }

    /**
     * Orders by the toString text. unselected='false' sorts before 'true', so selected entries
     * come first; ties are broken by the onboardable flag, then by project name.
     */
    @Override
    public int compareTo(ProjectFile another) {
        String string1 = toString();
        String string2 = another.toString();
        return string1.compareTo(string2);
    }

    public String getDescriptor() {
        return deviceName == null ? "" : deviceName;
    }

    public File getFile() {
        return file;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public boolean isOnboardEligible() {
        return isOnboardEligible;
    }

    public boolean isOnboardable() {
        return file == null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
