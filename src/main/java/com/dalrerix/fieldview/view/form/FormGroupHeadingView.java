/*
 * Renders a form section heading through data binding to a view model that holds the template.
 * onAttach creates and seeds the view model, onCreateView binds it, and onViewCreated gives the
 * binding the view's lifecycle owner. The host activity is told when the fragment detaches.
 */
package com.dalrerix.fieldview.view.form;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.databinding.ViewFormSectionHeadingBinding;
import com.dalrerix.fieldview.fragment.form.FormElementFragment;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.viewmodel.form.FormElementViewModel;

public class FormGroupHeadingView extends FormElementFragment {
    private ViewFormSectionHeadingBinding tempBinding;
    private FormElementViewModel viewModel;
    private FormTemplate initialTemplate;

    public static FormGroupHeadingView newInstance(FormTemplate formTemplate) {
        Bundle args = new Bundle();
        initBundle(args, formTemplate.getShortQuestion(), formTemplate.getLongQuestion());

        FormGroupHeadingView view = new FormGroupHeadingView();
        view.setArguments(args);
        view.initialTemplate = formTemplate;

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // The view model is scoped to this fragment and must exist before onCreateView binds it.
        viewModel = new ViewModelProvider(this).get(FormElementViewModel.class);
        viewModel.setFormTemplate(initialTemplate);
    }

    @Override
    public void onDetach() {
        // The host activity is notified before the base class detaches.
        getFormActivity().onFragmentDetached(this);
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewFormSectionHeadingBinding binding = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.view_form_section_heading, container, false);

        binding.setViewModel(viewModel);

        if(container != null) {
            // Removes the container's loading placeholder, if there is one, as soon as this
            // heading's view is created.
            container.removeView(container.findViewById(R.id.loading_placeholder));
        }

        // Kept only until onViewCreated, where getViewLifecycleOwner becomes available to the
        // binding.
        tempBinding = binding;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tempBinding.setLifecycleOwner(getViewLifecycleOwner());
        // Released so the fragment holds no binding reference afterwards.
        tempBinding = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel = null;
    }
}
