/*
 * Lists the files attached to a form template as tappable bulleted rows below the template's
 * short-question text. onCreateView inflates the layout and sets the label. onViewCreated then
 * builds one row per file record that the blob utility returns for the template id, and a tap on a
 * row asks that utility to open the file. Created rows are kept in fileViews so that onDestroyView
 * can detach their listeners before the list is dropped. formTemplate is set only by newInstance,
 * so instances must come from it.
 */
package com.dalrerix.fieldview.view.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.form.FormElementFragment;
import com.dalrerix.fieldview.model.BlobFileInfo;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.BaseBlobUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FormEmbeddedDocsView extends FormElementFragment {

    private TextView textView;
    private FormTemplate formTemplate;
    /**
     * Resolved once per fragment from the app-wide container, and shared by the file lookup and
     * every row's click listener.
     */
    private final BaseBlobUtil blobUtil = P2D2Sync.getInstance().getContainer().
            Resolve(BaseBlobUtil.class);
    /**
     * Holds every row added in addFilesToView. It is set to null in onDestroyView, so it is only
     * usable between one onViewCreated and the next onDestroyView.
     */
    private List<View> fileViews = new ArrayList<>();

    public static FormEmbeddedDocsView newInstance(FormTemplate formTemplate) {
        Bundle args = new Bundle();
        initBundle(args, formTemplate.getShortQuestion(), formTemplate.getLongQuestion());

        FormEmbeddedDocsView view = new FormEmbeddedDocsView();
        view.setArguments(args);
        view.formTemplate = formTemplate;

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).
                inflate(R.layout.view_form_embedded_docs, container, false);

        setTextView(view.findViewById(R.id.text));
        setTextForTextView(getTextView());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rows are appended after the inflated children, so they appear below the heading text.
        addFilesToView((ViewGroup) view, fileViews);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are cleared before the list is emptied, because the rows can no longer be
        // reached once it is empty.
        removeOnClickListener(fileViews);
        setTextView(null);
        fileViews.clear();
        fileViews = null;
    }

    private TextView getTextView() {
        return textView;
    }

    private void setTextView(TextView textView) {
        this.textView = textView;
    }

    private String getText() {

        // A null or empty short question both give an empty label.
        if (!TextUtils.isEmpty(formTemplate.getShortQuestion())) {

            return formTemplate.getShortQuestion();
        }

        return "";
    }

    private void setTextForTextView(TextView textView) {

        textView.setText(getText());
    }

    private void addFilesToView(@NonNull ViewGroup viewGroup, List<View> viewList) {

        BlobFileInfo[] blobFileInfo = getBlobFileInfo();

        // One row per file record, in lookup order; an empty array adds no rows.
        for(BlobFileInfo info: blobFileInfo) {

            View view = createBlobFileInfoTextView(info);
            viewList.add(view);
            viewGroup.addView(view);
        }
    }

    private View createBlobFileInfoTextView(BlobFileInfo blobFileInfo) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        TextView textView = (TextView) layoutInflater.inflate(R.layout.view_clickable_bulleted_text,
                null);
        // The file name fills the placeholder of the bullet_format string resource.
        textView.setText(String.format(this.getResources().getString(R.string.bullet_format), blobFileInfo.getFileName()));
        textView.setOnClickListener(generateClickListener(this.blobUtil, blobFileInfo));
        return textView;
    }

    private BlobFileInfo[] getBlobFileInfo() {

        return blobUtil.getBlobFileInfoForFormTemplateOwner(formTemplate.getFormTemplateId());
    }

    private static View.OnClickListener generateClickListener(BaseBlobUtil baseOfflineBlobUtil, BlobFileInfo blobFileInfo) {

        // The listener reaches the blob utility only through a weak reference, so a tap does
        // nothing once the utility has been collected.
        final WeakReference<BaseBlobUtil> ref = new WeakReference<>(baseOfflineBlobUtil);

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                BaseBlobUtil util = ref.get();

                if (util == null) {

                    return;
                }

                // The whole file record is passed, not just its hash.
                util.OpenFormTemplateBlobForFileHash(blobFileInfo);
            }
        };
    }

    private void removeOnClickListener(List<View> views){

        for(final View view:views){
            view.setOnClickListener(null);
        }
    }
}
