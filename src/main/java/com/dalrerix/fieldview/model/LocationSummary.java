/*
 * Carries open and total counts for four kinds of item (assets, forms, processes and tasks) as
 * plain mutable ints.
 */
package com.dalrerix.fieldview.model;

public class LocationSummary {
    /**
     * The open counts default to 0, and no code here checks that an open count stays at or below
     * its matching total.
     */
    private int openAssets;
    private int openForms;
    private int openProcesses;
    private int openTasks;
    /**
     * The total counts also default to 0 and are set only through their setters, independently of
     * the open counts.
     */
    private int totalAssets;
    private int totalForms;
    private int totalProcesses;
    private int totalTasks;

    public int getOpenAssets() {
        return openAssets;
    }

    public int getOpenForms() {
        return openForms;
    }

    public int getOpenProcesses() {
        return openProcesses;
    }

    public int getOpenTasks() {
        return openTasks;
    }

    public int getTotalAssets() {
        return totalAssets;
    }

    public int getTotalForms() {
        return totalForms;
    }

    public int getTotalProcesses() {
        return totalProcesses;
    }

    public int getTotalTasks() {
        return totalTasks;
    }


    public void setOpenAssets(int openAssets) {
        this.openAssets = openAssets;
    }

    public void setOpenForms(int openForms) {
        this.openForms = openForms;
    }

    public void setOpenProcesses(int openProcesses) {
        this.openProcesses = openProcesses;
    }

    public void setOpenTasks(int openTasks) {
        this.openTasks = openTasks;
    }

    public void setTotalAssets(int totalAssets) {
        this.totalAssets = totalAssets;
    }

    public void setTotalForms(int totalForms) {
        this.totalForms = totalForms;
    }

    public void setTotalProcesses(int totalProcesses) {
        this.totalProcesses = totalProcesses;
    }


    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

}
