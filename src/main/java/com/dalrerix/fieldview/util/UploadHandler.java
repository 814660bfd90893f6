package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.lang.ref.WeakReference;

public class UploadHandler {
    private WeakReference<Activity> activity;

    static final int NETWORK_ERROR = 0;
    static final int RECORD_NOT_EXIST = 1;
    static final int FAILED_TO_SAVE = 2;
    static final int INVALID_FILE_TYPE = 3;

    public UploadHandler(Activity activity){
        this.activity = new WeakReference<>(activity);
    }

    public boolean HandleUploadResult(int requestCode, int resultCode, Intent data){
        // 1000 is the request code used for document uploads
        if (requestCode != 1000) {
            return false;
        }

        if (resultCode == Activity.RESULT_FIRST_USER) {
            int reason = data.getIntExtra("Reason", FAILED_TO_SAVE);
            int toastTextID;

            switch (reason) {
                case NETWORK_ERROR:
                    toastTextID = R.string.no_internet;
                    break;
                case RECORD_NOT_EXIST:
                    toastTextID = R.string.record_must_be_synced;
                    break;
                case INVALID_FILE_TYPE:
                    toastTextID = R.string.invalid_file_type;
                    break;
                default:
                    toastTextID = R.string.failed_to_upload;
            }
            ToastUtil.show(activity.get(), toastTextID);
        } else if (resultCode == Activity.RESULT_OK) {
            ContentResolver cResolver = activity.get().getContentResolver();
            ContentValues cValues = new ContentValues();
            cValues.put("DocumentId", data.getIntExtra("DocumentId", -1));
            cValues.put("DocumentName", data.getStringExtra("DocumentName"));
            cValues.put("DocumentType", data.getStringExtra("DocumentType"));
            cValues.put("MimeType", data.getStringExtra("MimeType"));
            cValues.put("UserId", data.getIntExtra("UserId", -1));
            cValues.put("Date", data.getStringExtra("Date"));
            cValues.put("Notes", data.getStringExtra("Notes"));
            cValues.put("ParentId", data.getStringExtra("ParentId"));
            cValues.put("ParentTypeId", data.getIntExtra("ParentTypeId", -1));
            cResolver.insert(Uris.DOCUMENT, cValues);
            ToastUtil.show(activity.get(), R.string.document_uploaded);
            BusProvider.getInstance().post(new DocumentUploaded());
            return true;
        }

        return false;
    }

    public class DocumentUploaded {
    }

    public interface IHasUploadHandler {
        UploadHandler getUploadHandler();
    }

    public void UploadDocument(String filePath, String fileName, String notes) {
        if(SyncUtils.checkForSampleDatabase())
            ToastUtil.show(activity.get(), activity.get().getResources().getString(R.string.sample_db_no_upload));
        else {
            if(!NetworkUtils.isNetworkAvailable(activity.get())){
                ToastUtil.show(activity.get(), activity.get().getResources().getString(R.string.no_internet));
            }else{
                ApiUtils.uploadDocument(activity.get(), filePath, fileName, notes);
            }
        }
    }
}
