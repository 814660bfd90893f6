/*
 * Document tab of an attachment dialog: it lists the owner's documents, downloads one when it is
 * tapped, and can offer an upload button. Rights are read once in onCreateView. Without view
 * rights the list and its empty view are hidden and loaded data is ignored. The upload button
 * appears only when the user has upload rights and supportsUploadingDocuments returns true. A tap
 * sets a loading flag that blocks further taps until DownloadHandler reports success or error
 * through the DownloadResultCallbacks methods. The fragment stays registered on the event bus from
 * onActivityCreated until onDestroy.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.DocumentListAdapter;
import com.dalrerix.fieldview.interfaces.DownloadHandler;
import com.dalrerix.fieldview.interfaces.DownloadResultCallbacks;
import com.dalrerix.fieldview.model.Document;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.UploadHandler;

import java.io.FileDescriptor;
import java.util.List;

public abstract class AbsDocumentAttachmentFragment extends AbsBaseAttachmentFragment<Document>
                                                    implements AdapterView.OnItemClickListener, DownloadResultCallbacks {

    private TextView documentEmptyView;
    private ListView documentList;

    private TextView documentPermissionDenied;

    private View loadingBackground;
    private ProgressBar loadingBar;
    private boolean isLoading;

    private boolean canUploadDocuments;
    private boolean canViewDocuments;
    /**
     * Lets onDestroy unregister only after a successful register, because onDestroy can run
     * without onActivityCreated having run.
     */
    private boolean isRegistered = false;

    private FrameLayout uploadDocumentContainer;
    private View uploadDocumentDivider;
    private TextView addDocumentButton;

    public AbsDocumentAttachmentFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with unregistration in onDestroy rather than with the view
        // lifecycle.
        BusProvider.getInstance().register(this);
        isRegistered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isRegistered) {
            BusProvider.getInstance().unregister(this);
            isRegistered = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached before inflation so that onListLoaded later applies the same answer as the layout
        // setup.
        canViewDocuments = userCanViewDocuments();
        canUploadDocuments = userCanUploadDocuments();

        View thisView;
        thisView = inflater.inflate(R.layout.fragment_document_attachment, container, false);

        documentEmptyView = (TextView) thisView.findViewById(R.id.document_attachment_empty);
        documentList = (ListView) thisView.findViewById(R.id.document_attachment_list);
        loadingBar = (ProgressBar) thisView.findViewById(R.id.loading_bar);
        loadingBackground = thisView.findViewById(R.id.loading_background);
        uploadDocumentContainer = (FrameLayout) thisView.findViewById(R.id.document_attachments_button_container);
        addDocumentButton = (TextView) thisView.findViewById(R.id.form_upload_document);
        uploadDocumentDivider = thisView.findViewById(R.id.form_upload_document_divider);
        documentPermissionDenied = (TextView) thisView.findViewById(R.id.document_attachment_permission_denied);

        // Both checks must pass. Otherwise the container and divider keep their layout visibility
        // and the button gets no listener.
        if (canUploadDocuments && supportsUploadingDocuments()) {
            uploadDocumentContainer.setVisibility(View.VISIBLE);
            uploadDocumentDivider.setVisibility(View.VISIBLE);
            addDocumentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadDocument();
                }
            });
        }

        if (canViewDocuments) {
            documentList.setEmptyView(documentEmptyView);
            documentList.setOnItemClickListener(this);
            // The denied message is hidden only here; the else branch leaves it as the layout
            // defines it.
            documentPermissionDenied.setVisibility(View.GONE);
        } else {
            documentList.setVisibility(View.GONE);
            documentEmptyView.setVisibility(View.GONE);
        }

        return thisView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onListLoaded(List<Document> result) {
        // Without view rights the result is dropped, so the hidden list never gets an adapter.
        if (canViewDocuments) {
            DocumentListAdapter documentListAdapter = new DocumentListAdapter(getActivity(), result);
            documentList.setAdapter(documentListAdapter);
        }
    }

    @Override
    protected Class<Document> getType() {
        return Document.class;
    }

    protected void docRecieved(UploadHandler.DocumentUploaded docWrapper) {
        // A missing parent skips the notification but still reloads the list.
        AbsAttachmentDialogFragment parent = (AbsAttachmentDialogFragment) getParentFragment();
        if (parent != null) {
            parent.newDocument();
        }

        reloadList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignores taps while a download is in progress; the flag is cleared only by
        // onMediaDownloadSuccess or onMediaDownloadError.
        if(isLoading) return;
        setLoading(true);

        Document selected = (Document) parent.getItemAtPosition(position);

        // Passes this fragment as the callback that receives the download result.
        new DownloadHandler(getActivity(), this).DownloadDocument(selected);
    }

    public void uploadDocument(){
        // Subclasses that support uploading override this
    }

    protected UploadHandler getUploadHandler(){
        // The hosting activity must implement UploadHandler.IHasUploadHandler; any other activity
        // causes a ClassCastException here.
        return ((UploadHandler.IHasUploadHandler) getActivity()).getUploadHandler();
    }

    @Override
    public void onMediaDownloadSuccess(FileDescriptor fd) {
        setLoading(false);
    }

    @Override
    public void onMediaDownloadError(String errorMessage) {
        setLoading(false);
        // A null message clears the loading state without showing a toast.
        if (errorMessage != null) {
            ToastUtil.show(getContext(), errorMessage);
        }
    }

    public boolean supportsUploadingDocuments() {
        return false;
    }

    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // The progress bar and its background overlay are always shown and hidden together.
        loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loadingBackground.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    protected boolean userCanUploadDocuments(){
        // Uploading requires right 386 in the current user's rights.
        return P2D2.getCurrentUser().getRights().contains(386);
    }

    protected boolean userCanViewDocuments(){
        // Viewing requires right 388 in the current user's rights.
        return P2D2.getCurrentUser().getRights().contains(388);
    }
}
