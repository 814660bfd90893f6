/*
 * Holds the observable state of a sync dialog: progress text and numbers, title and button labels,
 * sync and error flags, and a log of titled messages kept newest first. Each setter publishes its
 * value synchronously with setValue, so callers must be on the main thread. Observers read through
 * the LiveData getters. setIsSyncing derives didSync from the previous isSyncing value, so the
 * order of calls to it matters.
 */
package com.dalrerix.fieldview.viewmodel.dialog;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class SyncDialogViewModel extends ViewModel {

    private MutableLiveData<String> progressStep = new MutableLiveData<>();
    private MutableLiveData<String> progressStepName = new MutableLiveData<>();
    private MutableLiveData<String> progressDetail = new MutableLiveData<>();
    private MutableLiveData<Integer> progressStepNo = new MutableLiveData<>();
    private MutableLiveData<Integer> progressPercentA = new MutableLiveData<>();
    private MutableLiveData<Integer> progressPercentB = new MutableLiveData<>();

    private MutableLiveData<String> titleMessage = new MutableLiveData<>();
    private MutableLiveData<String> buttonMessage = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSyncing = new MutableLiveData<>();
    private MutableLiveData<Boolean> hasException = new MutableLiveData<>();
    private MutableLiveData<Boolean> didSync = new MutableLiveData<>();
    private MutableLiveData<List<Pair<String, String>>> log = new MutableLiveData<>();

    /**
     * Default title given to log entries added without one.
     */
    private static final String LINE_ITEM_LOG = "log";

    public void setProgressStep(String step) {
        progressStep.setValue(step);
    }

    public void setProgressStepName(String stepName) {
        progressStepName.setValue(stepName);
    }

    public void setProgressDetail(String detail) {
        progressDetail.setValue(detail);
    }

    public void setProgressStepNo(int stepNo) {
        progressStepNo.setValue(stepNo);
    }

    public void setProgressPercentA(int percentA) {
        progressPercentA.setValue(percentA);
    }

    public void setProgressPercentB(int percentB) {
        progressPercentB.setValue(percentB);
    }

    public void setLog(List<Pair<String, String>> log) {
        this.log.setValue(log);
    }

    public void putLogItem(String msg) {
        putLogItem(LINE_ITEM_LOG, msg);
    }

    /**
     * Reuses the current list when one exists, inserts the entry at index 0, and sets the same
     * list again so observers are notified; after adding A then B the list reads B, A. A list
     * passed to setLog is changed in place by later calls.
     */
    public void putLogItem(String title, String msg) {
        List<Pair<String, String>> rows = log.getValue();
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.add(0, new Pair<>(title, msg));
        setLog(rows);
    }

    public void setIsSyncing(boolean isSyncing) {
        // didSync becomes true only on a true-to-false change: calling with false while the
        // current value is true sets it. Calling with false after false, or before any value,
        // leaves it unchanged. Nothing in this class sets it back to false.
        if (!isSyncing && null != getIsSyncing().getValue() && getIsSyncing().getValue()) {
            didSync.setValue(true);
        }
        this.isSyncing.setValue(isSyncing);
    }

    public void setHasException(boolean hasException) {
        this.hasException.setValue(hasException);
    }

    public void setTitleMessage(String title) {
        this.titleMessage.setValue(title);
    }
    public void setButtonMessage(String button) {
        this.buttonMessage.setValue(button);
    }

    public LiveData<String> getButtonMessage() {
        return buttonMessage;
    }

    public LiveData<Boolean> getDidSync() {
        return didSync;
    }

    public LiveData<Boolean> getHasException() {
        return hasException;
    }

    public LiveData<Boolean> getIsSyncing() {
        return isSyncing;
    }

    public LiveData<List<Pair<String, String>>> getLog() {
        return log;
    }

    public LiveData<String> getProgressDetail() {
        return progressDetail;
    }

    public LiveData<Integer> getProgressPercentA() {
        return progressPercentA;
    }

    public LiveData<Integer> getProgressPercentB() {
        return progressPercentB;
    }

    public LiveData<String> getProgressStep() {
        return progressStep;
    }

    public LiveData<String> getProgressStepName() {
        return progressStepName;
    }

    public LiveData<Integer> getProgressStepNo() {
        return progressStepNo;
    }

    public LiveData<String> getTitleMessage() {
        return titleMessage;
    }
}
