/*
 * Shows the attachment icon row for the form held by a shared form view model, with only the
 * document icon active. When the view is created it inflates an outer layout, adds a data-bound
 * icon strip to its icon container and starts an asynchronous document-count query whose results
 * are pushed into the view model. It also waits for the first non-null form to wire the document
 * icon and hide the other icons. The view model must be set through newInstance before the view is
 * created. The count observer and click listener reach the fragment through weak references.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.databinding.ViewAttachmentIconsBinding;
import com.dalrerix.fieldview.fragment.attachments.form.FormAttachmentDialogFragment;
import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel;

import java.lang.ref.WeakReference;

public class FormAttachmentFragment extends Fragment {

    /**
     * Holds the binding only between onCreateView and onViewCreated, so the lifecycle owner can be
     * set there; it is null at all other times.
     */
    private ViewAttachmentIconsBinding tempBinding;
    /**
     * Set only by newInstance and not kept in the arguments bundle; cleared in onDestroyView.
     */
    private FormActivityViewModel viewModel;

    /**
     * The view model is assigned straight to the field because onCreateView dereferences it
     * immediately.
     */
    public static FormAttachmentFragment newInstance(FormActivityViewModel viewModel) {
        FormAttachmentFragment attachmentFragment = new FormAttachmentFragment();
        attachmentFragment.viewModel = viewModel;
        return attachmentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.form_attachments, container, false);
        ViewGroup iconContainer = view.findViewById(R.id.form_attachments_icon_container);
        // The icon strip is inflated as its own data binding without attaching, then added to the
        // icon container by hand.
        ViewAttachmentIconsBinding iconsHolder = DataBindingUtil.inflate(getLayoutInflater(), R.layout.view_attachment_icons, iconContainer, false);
        iconContainer.addView(iconsHolder.getRoot());
        iconsHolder.setViewModel(viewModel);

        // The query is keyed on the current form's id, so the form LiveData must already hold a
        // value, because getValue() is dereferenced directly.
        FormHandler formHandler = new FormHandler(getContext(), getLifecycle());
        formHandler
                .getFormDocumentCountAsync(viewModel.getForm().getValue().getFormId())
                .observe(getViewLifecycleOwner(), getDocumentCountObserver(this));
        initIconClickListeners(viewModel, iconsHolder);
        tempBinding = iconsHolder;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the binding the view lifecycle owner so its LiveData expressions update while the
        // view lives; the field is then dropped so the fragment keeps no binding.
        tempBinding.setLifecycleOwner(getViewLifecycleOwner());
        tempBinding = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel = null;
        tempBinding = null;
    }

    /**
     * Static, so the observer captures only a weak reference; null counts are ignored, and a count
     * of 3 reaches the view model as setDocumentCount(3).
     */
    private static Observer<Integer> getDocumentCountObserver(FormAttachmentFragment fragment) {
        WeakReference<FormAttachmentFragment> weakRef = new WeakReference<>(fragment);
        return new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                FormAttachmentFragment formAttachmentFragment = weakRef.get();
                if (integer != null && formAttachmentFragment != null) {
                    formAttachmentFragment.viewModel.setDocumentCount(integer);
                }
            }
        };
    }

    /**
     * Registers a one-shot observer on the form so the icons are configured from the first
     * non-null form only.
     */
    private void initIconClickListeners(FormActivityViewModel vm, ViewAttachmentIconsBinding iconHolder) {
        WeakReference<FormAttachmentFragment> fragmentRef = new WeakReference<>(this);
        WeakReference<ViewAttachmentIconsBinding> iconHolderWeakRef = new WeakReference<>(iconHolder);
        vm.getForm().observe(getViewLifecycleOwner(), new Observer<Form>() {
            @Override
            public void onChanged(Form form) {
                // A null form leaves the observer registered until a real form arrives.
                if (form != null) {
                    ViewAttachmentIconsBinding holder = iconHolderWeakRef.get();
                    holder.iconDocument.setOnClickListener(getDocumentIconClickListener(fragmentRef.get(), form, vm));
                    // no click events for the rest of the icons
                    holder.iconComment.setVisibility(View.GONE);
                    holder.iconPhoto.setVisibility(View.GONE);
                    holder.iconAction.setVisibility(View.GONE);
                    // INVISIBLE keeps the overflow icon's layout space, unlike the GONE icons
                    // above.
                    holder.iconOverflow.setVisibility(View.INVISIBLE);
                    holder.iconOverflow.setPadding(-20,0,0,0);
                    // Removing itself here keeps the click listener from being replaced on later
                    // form updates.
                    vm.getForm().removeObserver(this);
                }
            }
        });
    }

    /**
     * Static, with the fragment held weakly, so a click only opens the dialog while the fragment
     * can still be reached.
     */
    private static View.OnClickListener getDocumentIconClickListener(FormAttachmentFragment fragment, Form form, HasAttachmentCounts vm) {
        WeakReference formAttachmentFragmentWeakReference = new WeakReference<>(fragment);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormAttachmentFragment formAttachmentFragment = (FormAttachmentFragment) formAttachmentFragmentWeakReference.get();
                if (formAttachmentFragment != null) {
                    // The "documents" type string is passed unchanged to the attachment dialog.
                    formAttachmentFragment.showActionDialog(form, "documents", vm);
                }
            }
        };
    }

    private void showActionDialog(Form form, String type, HasAttachmentCounts vm) {
        FormAttachmentDialogFragment formADF = FormAttachmentDialogFragment.getInstance(getContext(), form, vm, type);
        // Shown through the activity's fragment manager under a fixed tag.
        FragmentUtil.showDialog(getActivity().getSupportFragmentManager(), formADF, "attachment_dialog_fragment");
    }
}
