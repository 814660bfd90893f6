/*
 * Builds an alert dialog that collects one or more signatures, with an optional coloured workflow
 * header. Each Signatory view is added to a container and tracked in a parallel list, and the add
 * and remove buttons grow or shrink both from the end. Save passes the listener the signed
 * signatories with distinct person ids, or reports cancellation when there are none. Cancel, back
 * and outside touches also report cancellation. Workflow text, colour and the button flag come
 * from the arguments read in onCreate.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.view.Signatory;

import java.util.ArrayList;
import java.util.List;

public class SignatureDialogFragment extends StateDependentDialogFragment implements View.OnClickListener
{
    public final static String FRAGMENT_TAG = "signature_dialog_fragment";
    private final static String KEY_WORKFLOW_DESCRIPTION = "key_workflow_description";
    private final static String KEY_WORKFLOW_COLOUR = "key_workflow_colour";
    private final static String KEY_SIGNATORY_BUTTONS = "key_signatory_buttons";

    private OnSignaturesSetListener onSignaturesSetListener;

    private TextView workflow;
    private LinearLayout container;
    private Button signatureAdd;
    private Button signatureRemove;
    private ScrollView signatureScroll;

    private String workflowDescription;
    private String workflowColour;

    /**
     * Also stored in the arguments so initArgs can restore it when the framework recreates the
     * fragment.
     */
    private boolean showSignatoryButtons;

    /**
     * Kept in the same order as the container's children, so index i in this list is child i of
     * the container.
     */
    private List<Signatory> signatoryViews = new ArrayList<Signatory>();

    /**
     * Used without a workflow: no header, and the add and remove buttons are hidden.
     */
    public static SignatureDialogFragment getInstance(OnSignaturesSetListener onSignaturesSetListener)
    {
        return SignatureDialogFragment.getInstance(null, onSignaturesSetListener, false);
    }

    /**
     * Used with a workflow: the header shows its description and colour, and the add and remove
     * buttons are shown.
     */
    public static SignatureDialogFragment getInstance(WorkflowTemplateDetail workflowTemplateDetail, OnSignaturesSetListener onSignaturesSetListener)
    {
        return SignatureDialogFragment.getInstance(workflowTemplateDetail, onSignaturesSetListener, true);
    }

    private static SignatureDialogFragment getInstance(WorkflowTemplateDetail workflowTemplateDetail, OnSignaturesSetListener onSignaturesSetListener, boolean showSignatoryButtons)
    {
        SignatureDialogFragment f = new SignatureDialogFragment();

        f.showSignatoryButtons = showSignatoryButtons;
        f.setOnSignaturesSetListener(onSignaturesSetListener);

        Bundle args = new Bundle();

        if(workflowTemplateDetail != null)
        {
            // A null WorkflowTemplate is allowable; the only impact is an empty workflow description
            args.putString(KEY_WORKFLOW_DESCRIPTION, workflowTemplateDetail.getDescription());
            args.putString(KEY_WORKFLOW_COLOUR, workflowTemplateDetail.getColour());
        }

        args.putBoolean(KEY_SIGNATORY_BUTTONS, showSignatoryButtons);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateDialog, so the fields read by createView and
        // displayWorkflow are set before the view is built.
        initArgs();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        workflow = null;
        container = null;
        signatureAdd = null;
        signatureRemove = null;
        signatureScroll = null;
        onSignaturesSetListener = null;


        if(signatoryViews != null)
        {
            signatoryViews.removeAll(signatoryViews);
            signatoryViews = null;
        }
    }

    private void initArgs()
    {
        if(getArguments() != null)
        {
            workflowDescription = getArguments().getString(KEY_WORKFLOW_DESCRIPTION);
            workflowColour = getArguments().getString(KEY_WORKFLOW_COLOUR);
            // getBoolean returns false when the key is missing.
            showSignatoryButtons = getArguments().getBoolean(KEY_SIGNATORY_BUTTONS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.signature_required);
        // With no listener, saving does nothing; an empty filtered list is reported as
        // cancellation rather than an empty set.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                if(onSignaturesSetListener != null)
                {
                    List<Signatory> signatories = getValidSignatories();
                    if(signatories.size() > 0)
                    {
                        onSignaturesSetListener.onSignaturesSet(signatories);
                    }
                    else
                    {
                        onSignaturesSetListener.onSignaturesCancelled();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                if(onSignaturesSetListener != null)
                {
                    onSignaturesSetListener.onSignaturesCancelled();
                }
            }
        });

        // Pass null as the parent view because its going in the dialog layout
        builder.setView(createView());

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Touching outside cancels the dialog, which reaches onCancel and reports cancellation.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Keeps the first valid signatory for each person id. Example: A signed, A signed again, B
     * unsigned gives [A].
     */
    private List<Signatory> getValidSignatories()
    {
        List<Signatory> validSignatories = new ArrayList<Signatory>();

        for(Signatory signatory : signatoryViews)
        {
            // Only add signatories with unique id and if they've signed
            if(isSignatoryValid(signatory) && isSignatoryUnique(signatory, validSignatories))
            {
                validSignatories.add(signatory);
            }
        }

        return validSignatories;
    }

    /**
     * A signatory counts only with a person that has a non-empty id and name and has actually
     * signed.
     */
    private boolean isSignatoryValid(Signatory signatory)
    {
        if(signatory.getSignatoryPerson() == null
            || TextUtils.isEmpty(signatory.getSignatoryPerson().getId())
            || TextUtils.isEmpty(signatory.getSignatoryPerson().getName()))
        {
            return false;
        }

        // Valid only once the signatory has signed
        return signatory.userHasSigned();
    }

    private boolean isSignatoryUnique(Signatory signatory, List<Signatory> backingList)
    {
        String id = signatory.getSignatoryPerson().getId();
        for(Signatory item : backingList)
        {
            if(id.equals(item.getSignatoryPerson().getId()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The fields are bound before the button, workflow and signatory setup because those methods
     * use them. The dialog always starts with one signatory.
     */
    private View createView()
    {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_dialog_signature, null);

        workflow = (TextView)view.findViewById(R.id.signature_workflow);
        container = (LinearLayout)view.findViewById(R.id.signature_container);
        signatureScroll = (ScrollView)view.findViewById(R.id.signature_scrollview);
        signatureAdd = (Button)view.findViewById(R.id.signature_add);
        signatureAdd.setOnClickListener(this);
        signatureRemove = (Button)view.findViewById(R.id.signature_remove);
        signatureRemove.setOnClickListener(this);

        if(showSignatoryButtons)
        {
            showSignatoryButtons();
        }
        else
        {
            hideSignatoryButtons();
        }

        displayWorkflow();
        addSignatory();

        return view;
    }

    private void displayWorkflow()
    {
        // Without arguments, or with an empty description, the header keeps whatever the layout
        // defines.
        if(getArguments() == null)
        {
            return;
        }

        if(TextUtils.isEmpty(workflowDescription))
        {
            return;
        }

        // Zero is fully transparent, so a missing or unparseable colour leaves the header without
        // a background colour.
        int colour = 0;

        try
        {
            if(!TextUtils.isEmpty(workflowColour))
            {
                colour = Color.parseColor(workflowColour);
            }
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        workflow.setText(workflowDescription);
        workflow.setBackgroundColor(colour);
        workflow.setVisibility(View.VISIBLE);
    }

    /**
     * Shared handler for the add and remove buttons, told apart by view id.
     */
    public void onClick(View view)
    {
        int id = view.getId();

        if(id == R.id.signature_add)
        {
            addSignatory();
        }
        else if(id == R.id.signature_remove)
        {
            removeSignatory();
        }
    }

    private void hideSignatoryButtons()
    {
        signatureAdd.setVisibility(View.GONE);
        signatureRemove.setVisibility(View.GONE);
    }

    private void showSignatoryButtons()
    {
        signatureAdd.setVisibility(View.VISIBLE);
        signatureRemove.setVisibility(View.VISIBLE);
    }

    private void addSignatory()
    {
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.gutter);
        Signatory signatory = new Signatory(getActivity(), container);
        // Each signatory gets the child fragment manager for any dialogs it opens.
        signatory.setFragmentManager(getChildFragmentManager());

        // Give each signatory a border and padding
        View signatoryLayout = signatory.getLayout();
        signatoryLayout.setBackgroundDrawable(Resource.getDrawable(R.drawable.border_dark_grey));
        signatoryLayout.setPadding(padding, padding, padding, padding);

        container.addView(signatoryLayout);
        // The view and the list entry are added together, so the positions in both stay matched.
        this.signatoryViews.add(signatory);

        updateRemoveButton();
        autoScroll();
    }

    private void removeSignatory()
    {
        // Can only remove if there is more than one signatory
        if(this.signatoryViews.size() > 1)
        {
            int index = this.signatoryViews.size() - 1;
            this.container.removeViewAt(index);
            this.signatoryViews.remove(index);
        }

        // Runs after removal so the remove button disappears once only one signatory is left.
        updateRemoveButton();
    }

    private void updateRemoveButton()
    {
        // Remove button is not needed if there is only one signatory on the dialog
        if(this.signatoryViews.size() > 1)
        {
            signatureRemove.setVisibility(View.VISIBLE);
        }
        else
        {
            signatureRemove.setVisibility(View.GONE);
        }
    }

    private void autoScroll()
    {
        // The 100 ms delay lets the new signatory be laid out before scrolling to the bottom. The
        // null check covers a view already destroyed when the delay ends.
        signatureScroll.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (signatureScroll == null)
                {
                    return;
                }
                signatureScroll.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // Reached through the back key or an outside touch, so these report cancellation just like
        // the Cancel button.
        super.onCancel(dialogInterface);

        if(onSignaturesSetListener != null)
        {
            onSignaturesSetListener.onSignaturesCancelled();
        }
    }

    public void setOnSignaturesSetListener(OnSignaturesSetListener onSignaturesSetListener)
    {
        this.onSignaturesSetListener = onSignaturesSetListener;
    }
}
