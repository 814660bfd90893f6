/*
 * Builds FormActivityViewModel instances for a form screen, and starts loading the form data on a
 * background AsyncTask as soon as the factory is constructed. Each constructor picks one of three
 * loads: open a saved form by id, create a new form from a template, or copy a form with its
 * answers. Each also records its arguments for telemetry. The task posts the form, template,
 * element list and a load-error flag into four LiveData holders shared with the factory. create
 * attaches one-shot observers that pass each value into the new view model, and it works whether
 * the load finishes before or after create runs.
 */
package com.dalrerix.fieldview.viewmodel.providerfactory;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel;

import java.util.HashMap;
import java.util.List;

public class FormViewModelProviderFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * These four holders are the only link between the background task and the view model: the
     * task writes them in onPostExecute, and create reads them through observers.
     */
    private MutableLiveData<Form> form = new MutableLiveData<>();
    private MutableLiveData<FormTemplate> formTemplate = new MutableLiveData<>();
    private MutableLiveData<List<FormTemplate>> formElements = new MutableLiveData<>();
    private MutableLiveData<Boolean> formTemplateLoadError = new MutableLiveData<>();

    /**
     * Holds a FormCreation.FormParams, a FormCopy.FormParams or the plain form id, depending on
     * which constructor ran; it is read only to serialise the request into telemetry when loading
     * fails.
     */
    private Object formParams = null;

    /**
     * Creates a new form from template formTemplateId; the task starts right away, so the load
     * runs even if create is never called.
     */
    public FormViewModelProviderFactory(long formTemplateId, long elementId, float planXPos, float planYPos, long elementImageId, boolean formIsAction, String parentId, int parentTypeId, String barcode)
    {
        FormCreation.FormParams params = new FormCreation.FormParams(formTemplateId, elementId, planXPos, planYPos, elementImageId, formIsAction, parentId, parentTypeId, barcode);

        formParams = params;

        FormCreation task = new FormCreation(form, formTemplate, formElements, formTemplateLoadError);

        task.execute(params);
    }

    public FormViewModelProviderFactory(String id)
    {
        formParams = id;

        GetForm task = new GetForm(form, formTemplate, formElements, formTemplateLoadError);

        task.execute(id);
    }

    /**
     * Copies the form with id formId, answers included, into a new form placed at the given
     * element, plan position and parent.
     */
    public FormViewModelProviderFactory(String formId, long elementId, float planXPos, float planYPos, long elementImageId, boolean formIsAction, String parentId, int parentTypeId, String barcode)
    {
        FormCopy.FormParams params = new FormCopy.FormParams(formId, elementId, planXPos, planYPos, elementImageId, formIsAction, parentId, parentTypeId, barcode);

        formParams = params;

        FormCopy task = new FormCopy(form, formTemplate, formElements, formTemplateLoadError);

        task.execute(params);
    }

    /**
     * Accepts only FormActivityViewModel or one of its supertypes; any other class throws
     * IllegalArgumentException. Each call returns a fresh view model and registers a new set of
     * observers on the same holders. Each observer removes itself after its first value, so a view
     * model gets at most one form, template, element list and error flag.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(FormActivityViewModel.class)) {
            FormActivityViewModel vm = new FormActivityViewModel();

            // observeForever is used because the factory has no lifecycle owner; if a value was
            // already posted, LiveData delivers it to the observer on registration.
            formTemplateLoadError.observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    vm.setFormTemplateLoadError(aBoolean);

                    // The flag is either true or the result of a comparison, so unboxing it here
                    // does not meet a null.
                    if(aBoolean)
                    {
                        // Gson serialises whatever formParams holds, so the event carries either
                        // the full creation or copy parameters or just the id string.
                        final String formParamsJson = new Gson().toJson (formParams);

                        TelemetryHelper.TrackEvent("FormViewModelProviderFactory.FormTemplateLoadError", new HashMap<String, String>() {{
                            put("FormParams", formParamsJson);
                        }});
                    }

                    // Clear the listener to prevent continuous updates:

                    formTemplateLoadError.removeObserver(this);
                }
            });

            form.observeForever(new Observer<Form>() {
                @Override
                public void onChanged(Form f) {
                    vm.setForm(f);

                    // Clear the listener to prevent continuous updates:

                    form.removeObserver(this);
                }
            });

            formElements.observeForever(new Observer<List<FormTemplate>>() {
                @Override
                public void onChanged(List<FormTemplate> f) {
                    vm.setFormElements(f);

                    // Clear the listener to prevent continuous updates:

                    formElements.removeObserver(this);
                }
            });

            formTemplate.observeForever(new Observer<FormTemplate>() {
                @Override
                public void onChanged(FormTemplate f) {
                    vm.setFormTemplate(f);

                    // Clear the listener to prevent continuous updates:

                    formTemplate.removeObserver(this);
                }
            });

            return (T) vm;
        }

        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }

    /**
     * Builds the element query URI; for example, form id "F1" and template 12 give
     * FORM_WITH_ANSWERS with ?form_id=F1&form_template_id=12 appended.
     */
    private static Uri getFormElementUriFrom (String formId, long templateId) {
        return Uris.FORM_WITH_ANSWERS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(templateId))
                .build();
    }

    /**
     * Immutable bundle of the three results that doInBackground hands to onPostExecute.
     */
    private static class FormData
    {
        public final Form form;
        public final FormTemplate formTemplate;
        public final List<FormTemplate> formElements;

        public FormData(Form form, FormTemplate formTemplate, List<FormTemplate> formElements) {
            this.form = form;
            this.formTemplate = formTemplate;
            this.formElements = formElements;
        }
    }

    /**
     * Shared base for the three loads: subclasses build FormData on a worker thread, or return
     * null for a missing template, and this class publishes the result on the main thread.
     */
    private abstract static class FormDataAsyncTask <T> extends AsyncTask<T, Void, FormData>
    {
        private final MutableLiveData<Form> form;
        private final MutableLiveData<FormTemplate> formTemplate;
        private final MutableLiveData<List<FormTemplate>> formElements;
        private final MutableLiveData<Boolean> formTemplateLoadError;

        FormDataAsyncTask(MutableLiveData<Form> form, MutableLiveData<FormTemplate> formTemplate, MutableLiveData<List<FormTemplate>> formElements, MutableLiveData<Boolean> formTemplateLoadError)
        {
            this.form = form;
            this.formTemplate = formTemplate;
            this.formElements = formElements;
            this.formTemplateLoadError = formTemplateLoadError;
        }

        /**
         * Takes the application-wide context from P2D2, so the task stores no context of its own.
         */
        public Context getContext()
        {
            return P2D2.getContext();
        }

        @Override
        protected void onPostExecute(FormData formData) {
            super.onPostExecute(formData);

            // A null result posts only the error flag and leaves form, template and elements
            // unset, so the view model's setters for those are never called.
            if(formData != null)
            {
                this.form.postValue(formData.form);
                this.formTemplate.postValue(formData.formTemplate);
                this.formElements.postValue(formData.formElements);
                // A template id of 0 marks a template that was not found, so GetForm can still
                // report an error even though it never returns null.
                this.formTemplateLoadError.postValue(formData.formTemplate.getFormTemplateId() == 0);
            }
            else
            {
                this.formTemplateLoadError.postValue(true);
            }
        }
    }

    private static class GetForm extends FormDataAsyncTask<String>
    {
        GetForm(MutableLiveData<Form> form, MutableLiveData<FormTemplate> formTemplate, MutableLiveData<List<FormTemplate>> formElements, MutableLiveData<Boolean> formTemplateLoadError) {
            super(form, formTemplate, formElements, formTemplateLoadError);
        }

        @Override
        protected FormData doInBackground(String... formParams) {
            String formId = formParams[0];

            // The template and the element query both use the stored form's own template id, not
            // any value passed in.
            Form form = FormHandler.getFormFromId (formId, getContext());

            FormTemplate formTemplate = new FormTemplateHandler(getContext()).get(form.getFormTemplateId());

            TypedResolver typedResolver = new TypedResolver(getContext().getContentResolver());

            List<FormTemplateWithAnswer> dbFormElements = typedResolver.query(getFormElementUriFrom (form.getFormId(), form.getFormTemplateId()), FormTemplateWithAnswer.class);

            List<FormTemplate> formElements = FormTemplateWithAnswer.transformData(dbFormElements);

            // Form not found: fall back to an empty form carrying the requested id

            if(form.getFormId() == null)
            {
                form = new Form();
                form.setFormId(formId);
            }

            return new FormData(form, formTemplate, formElements);
        }
    }

    private static class FormCreation extends FormDataAsyncTask<FormCreation.FormParams>
    {
        FormCreation (MutableLiveData<Form> form, MutableLiveData<FormTemplate> formTemplate, MutableLiveData<List<FormTemplate>> formElements, MutableLiveData<Boolean> formTemplateLoadError) {
            super(form, formTemplate, formElements, formTemplateLoadError);
        }

        @Override
        protected FormData doInBackground(FormParams... formParams) {
            // Returns null before initializeFormCreation is reached when the template is not
            // found, so no new form is started for a missing template.
            FormParams params = formParams[0];

            FormTemplate formTemplate = new FormTemplateHandler(getContext()).get(params.formTemplateId);

            if(formTemplate.getFormTemplateId() == 0)
            {
                return null;
            }

            // Create the new Form:

            FormHandler formHandler = new FormHandler(getContext());

            // The trailing 0 sits where FormCopy passes the original form's issued-to organisation
            // id.
            Form form = formHandler.initializeFormCreation(formTemplate, params.elementId, params.planXPos, params.planYPos, params.elementImageId, params.formIsAction, params.parentId, params.parentTypeId, params.barcode, 0);

            // Load the form elements with their answers:

            TypedResolver typedResolver = new TypedResolver(getContext().getContentResolver());

            // Elements are queried with the ids of the form just initialised, not with values from
            // params.
            List<FormTemplateWithAnswer> dbFormElements = typedResolver.query(getFormElementUriFrom (form.getFormId(), form.getFormTemplateId()), FormTemplateWithAnswer.class);

            List<FormTemplate> formElements = FormTemplateWithAnswer.transformData(dbFormElements);

            return new FormData(form, formTemplate, formElements);
        }

        /**
         * Plain holder for the creation arguments; it is passed to execute and serialised by Gson
         * for telemetry.
         */
        public static class FormParams {
            public final long formTemplateId;
            public final long elementId;
            public final float planXPos;
            public final float planYPos;
            public final long elementImageId;
            public final boolean formIsAction;
            public final String parentId;
            public final int parentTypeId;
            public final String barcode;

            public FormParams(long formTemplateId, long elementId, float planXPos, float planYPos, long elementImageId, boolean formIsAction, String parentId, int parentTypeId, String barcode) {
                this.formTemplateId = formTemplateId;
                this.elementId = elementId;
                this.planXPos = planXPos;
                this.planYPos = planYPos;
                this.elementImageId = elementImageId;
                this.formIsAction = formIsAction;
                this.parentId = parentId;
                this.parentTypeId = parentTypeId;
                this.barcode = barcode;
            }
        }
    }

    private static class FormCopy extends FormDataAsyncTask<FormCopy.FormParams>
    {
        FormCopy (MutableLiveData<Form> form, MutableLiveData<FormTemplate> formTemplate, MutableLiveData<List<FormTemplate>> formElements, MutableLiveData<Boolean> formTemplateLoadError) {
            super(form, formTemplate, formElements, formTemplateLoadError);
        }

        @Override
        protected FormData doInBackground(FormParams... formParams) {
            FormParams params = formParams[0];

            // Load the form being copied:

            Form originalForm = FormHandler.getFormFromId (params.formId, getContext());

            // Get the form template and error out if not found:

            FormTemplate formTemplate = new FormTemplateHandler(getContext()).get(originalForm.getFormTemplateId());

            if(formTemplate.getFormTemplateId() == 0)
            {
                return null;
            }

            // Create the new Form:

            FormHandler formHandler = new FormHandler(getContext());

            // Unlike FormCreation, the copy keeps the original's issued-to organisation id, while
            // element, position and parent come from params rather than from the original.
            Form copyForm = formHandler.initializeFormCreation(formTemplate, params.elementId, params.planXPos, params.planYPos, params.elementImageId, params.formIsAction, params.parentId, params.parentTypeId, params.barcode, originalForm.getIssuedToOrganisationId());

            // Copy Form Answer:

            FormHandler formHandler2 = new FormHandler(getContext());

            // The answers are copied only after the new form exists, because copyForm's id is the
            // target; the source is addressed by the original's template id and form id.
            formHandler2.copyFormAnswers(originalForm.getFormTemplateId(), originalForm.getFormId(), copyForm.getFormId());

            // Load the form elements with their answers:

            TypedResolver typedResolver = new TypedResolver(getContext().getContentResolver());

            // The query runs after the copy, so the answers just copied are part of what it reads.
            List<FormTemplateWithAnswer> dbFormElements = typedResolver.query(getFormElementUriFrom (copyForm.getFormId(), copyForm.getFormTemplateId()), FormTemplateWithAnswer.class);

            List<FormTemplate> formElements = FormTemplateWithAnswer.transformData(dbFormElements);

            return new FormData(copyForm, formTemplate, formElements);
        }

        /**
         * Same fields as the creation parameters, except that the source form id replaces the
         * template id.
         */
        public static class FormParams {
            public final String formId;
            public final long elementId;
            public final float planXPos;
            public final float planYPos;
            public final long elementImageId;
            public final boolean formIsAction;
            public final String parentId;
            public final int parentTypeId;
            public final String barcode;

            public FormParams(String formId, long elementId, float planXPos, float planYPos, long elementImageId, boolean formIsAction, String parentId, int parentTypeId, String barcode) {
                this.formId = formId;
                this.elementId = elementId;
                this.planXPos = planXPos;
                this.planYPos = planYPos;
                this.elementImageId = elementImageId;
                this.formIsAction = formIsAction;
                this.parentId = parentId;
                this.parentTypeId = parentTypeId;
                this.barcode = barcode;
            }
        }
    }
}
