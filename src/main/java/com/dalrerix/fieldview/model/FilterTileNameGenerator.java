/*
 * Builds a readable title for a filter tile from a Filter and the dialog that edits it.
 * buildNameFor resets the shared state and runs one category's chain of appenders, each of which
 * adds a phrase to name only when its criterion is set. It then trims the result and capitalizes
 * it. The text shown for ids is read from the dialog's spinners as they are currently selected,
 * not from the Filter. Appender order matters: hasCondition decides whether later issued-by
 * phrases get "and" and whether the date phrase gets "issued", and hasFormName decides whether
 * appendFormType adds a noun.
 */
package com.dalrerix.fieldview.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.dialog.FilterDialogFragment;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.StringUtils;

import java.util.Locale;

/**
 * This class is responsible for generating the name of a filter tile based on its filter criteria
 * and the values in its filter dialog.
 */
public class FilterTileNameGenerator
{
    private final Filter filter;
    private final FilterDialogFragment fragment;
    private final Locale locale = DateTimeUtil.FORMAT_LOCALE;

    /**
     * The appenders grow this with a trailing space after most phrases; the final trim removes
     * extra spaces at either end.
     */
    private String name;
    /**
     * Set by the issued-to, issued-by and title appenders so that later phrases can add "and" or
     * drop "issued".
     */
    private boolean hasCondition;
    /**
     * Set whenever appendType handles a non-zero id; when set, appendFormType adds nothing.
     */
    private boolean hasFormName;

    public FilterTileNameGenerator(Filter filter, FilterDialogFragment fragment)
    {
        this.filter = filter;
        this.fragment = fragment;
    }

    /**
     * Because init clears the previous state first, one instance can build names for several types
     * in turn. A null type throws NullPointerException at the switch.
     */
    public String buildNameFor(POIType type)
    {
        init();

        switch (type)
        {
            case TASK:
                buildNameForTask();
                break;
            case FORM:
                buildNameForForm();
                break;
            case PROCESS:
                buildNameForProcess();
                break;
            case ASSET:
                buildNameForAsset();
                break;
            default:
                break;
        }

        return trimAndCapatalizeFirstLetter(name);
    }

    /**
     * Looks up a string resource through the fragment and lowercases it with toLowerCase() and no
     * locale argument, so the default locale applies.
     */
    private String getLowercaseTranslation(int resId)
    {
        return fragment.getString(resId).toLowerCase();
    }

    /**
     * Example: a status spinner showing "Open", the overdue flag set, no type id and an issued-to
     * org spinner showing "North" build "open, overdue tasks issued to org 'North' " before the
     * final trim and capitalization. This assumes the tasks string lowercases to "tasks".
     */
    private void buildNameForTask()
    {
        appendStatus(filter.getTaskWorkflowGroupId(), filter.getTaskWorkflowDescription(), fragment.taskStatus);
        appendOverdue(filter.isTaskOverdue(), "overdue");
        appendType(filter.getTaskTypeLinkId(), "task", getLowercaseTranslation(R.string.tasks), fragment.taskType, true);
        appendPackageDescription(filter.getTaskPackageDescription());
        appendPriorityDescription(filter.getTaskPriorityDescription());
        appendIssuedToOrganisation(filter.getTaskIssuedToOrganisationId(), fragment.taskIssuedToOrg);
        appendIssuedToUser(filter.getTaskIssuedToUserPersonId(), fragment.taskIssuedToUser);
        appendIssuedByOrganisation(filter.getTaskIssuedByOrganisationId(), fragment.taskIssuedByOrg);
        appendIssuedByUser(filter.getTaskIssuedByUserId(), fragment.taskIssuedByUser);
        appendIssuedDate(filter.getTaskIssuedDate(), fragment.taskIssuedDateContainer);
    }

    /**
     * The template step passes isForTaskOrProc false, so when there is no template it adds nothing
     * and appendFormType supplies the noun.
     */
    private void buildNameForForm()
    {
        appendStatus(filter.getFormWorkflowGroupId(), filter.getFormWorkflowDescription(), fragment.formStatus);
        appendOverdue(filter.isFormExpired(), "expired");
        appendType(filter.getFormTemplateId(), "form", getLowercaseTranslation(R.string.forms), fragment.formName, false);
        appendFormType();
        appendFormTitle(filter.getFormTitle());
        appendIssuedToOrganisation(filter.getFormIssuedToOrganisationId(), fragment.formIssuedToOrg);
        appendIssuedByOrganisation(filter.getFormIssuedByOrganisationId(), fragment.formIssuedByOrg);
        appendIssuedByUser(filter.getFormIssuedByUserId(), fragment.formIssuedByUser);
        appendIssuedDate(filter.getFormIssuedDate(), fragment.formIssuedDateContainer);
    }

    /**
     * Processes use the "es" plural suffix, so a selected "Site Process" becomes "Site Processes".
     * There is no status or overdue step, so the name begins with the type phrase.
     */
    private void buildNameForProcess()
    {
        appendType(filter.getProcessId(), "process", "es", getLowercaseTranslation(R.string.processes), fragment.processName, true);
        appendPackageDescription(filter.getProcessPackageDescription());
        appendIssuedToOrganisation(filter.getProcessIssuedToOrganisationId(), fragment.processIssuedToOrg);
        appendIssuedToUser(filter.getProcessIssuedToUserPersonId(), fragment.processIssuedToUser);
        appendIssuedByOrganisation(filter.getProcessIssuedByOrganisationId(), fragment.processIssuedByOrg);
    }

    private void buildNameForAsset()
    {
        appendStatus(filter.getAssetWorkflowGroupId(), filter.getAssetWorkflowDescription(), fragment.assetStatus);
        appendOverdue(filter.isAssetOverdue(), "expired");
        appendAssetClassification();
        appendIssuedToOrganisation(filter.getAssetIssuedToOrganisationId(), fragment.assetIssuedToOrg);
        appendIssuedByOrganisation(filter.getAssetIssuedByOrganisationId(), fragment.assetIssuedByOrg);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// Type Appenders
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void appendStatus(int workflowGroupId, String workflowDescription, Spinner statusSpinner)
    {
        // Each set value is lowercased and added with no trailing space. Every caller runs
        // appendOverdue next, which adds the space or the ", " joiner.
        if (!TextUtils.isEmpty(workflowDescription))
        {
            name += workflowDescription.toLowerCase(locale);
        }

        if (workflowGroupId != 0)
        {
            name += fragment.getSelectedItemText(statusSpinner).toLowerCase(locale);
        }
    }

    /**
     * ", " is added only when something comes before it, so with no status an overdue task starts
     * with "overdue ". When the flag is false it still adds one space to separate the status from
     * the type phrase. On an empty name, that leading space is removed by the final trim.
     */
    private void appendOverdue(boolean overdue, String overdueText)
    {
        if (overdue)
        {
            name = name + (name.isEmpty() ? "" : ", ") + overdueText + " ";
        }
        else
        {
            name = name + " ";
        }
    }

    private void appendType(int linkId, String typeNameLowercase, String typeName, Spinner typeSpinner, boolean isForTaskOrProc)
    {
        appendType(linkId, typeNameLowercase, "s", typeName, typeSpinner, isForTaskOrProc);
    }

    /**
     * Compares the lowercased spinner text against the singular and plural type words. With "task"
     * and the tasks string: "Safety Task" becomes "Safety Tasks ", "Site Tasks" is kept as it is,
     * and "Inspection" becomes "'Inspection' tasks ". A zero id adds the generic plural noun only
     * when isForTaskOrProc is true.
     */
    private void appendType(int linkId, String typeNameLowercase, String s, String typeName, Spinner typeSpinner, boolean isForTaskOrProc)
    {
        if (linkId != 0)
        {
            String typeVal = fragment.getSelectedItemText(typeSpinner);

            if (typeVal.toLowerCase(locale).endsWith(typeNameLowercase))
            {
                name += (typeVal + s + " ");
            }
            else if (typeVal.toLowerCase(locale).endsWith(typeNameLowercase + s))
            {
                name += (typeVal + " ");
            }
            else
            {
                name += ("'" + typeVal + "' " + typeName + " ");
            }

            // This flag is set for any non-zero id, not only for forms, and only appendFormType
            // reads it.
            hasFormName = true;
        }
        else if (isForTaskOrProc)
        {
            name += (typeName + " ");
        }
    }

    /**
     * Issued-to phrases never add "and", even after an earlier condition; only the issued-by
     * phrases do.
     */
    private void appendIssuedToOrganisation(int orgId, Spinner organisationSpinner)
    {
        if (orgId != 0)
        {
            name += ("issued to org '" + fragment.getSelectedItemText(organisationSpinner) + "' ");
            hasCondition = true;
        }
    }

    private void appendIssuedToUser(String savedIssuedToUserId, Spinner userSpinner)
    {
        if (!TextUtils.isEmpty(savedIssuedToUserId))
        {
            name += ("issued to user '" + fragment.getSelectedItemText(userSpinner) + "' ");
            hasCondition = true;
        }
    }

    private void appendIssuedByOrganisation(int orgId, Spinner organisationSpinner)
    {
        if (orgId != 0)
        {
            name += (hasCondition ? "and " : "") + "issued by '" + fragment.getSelectedItemText(organisationSpinner) + "' ";
            hasCondition = true;
        }
    }

    private void appendIssuedByUser(int userId, Spinner userSpinner)
    {
        if (userId != 0)
        {
            // The user's text is not quoted here, unlike the organisation in the
            // issued-by-organisation phrase.
            name += (hasCondition ? "and " : "") + "issued by " + fragment.getSelectedItemText(userSpinner) + " ";
            hasCondition = true;
        }
    }

    /**
     * Runs only when the template step added nothing. A non-zero form type id is resolved through
     * the type spinner, and otherwise the generic forms noun is used, so a form name always ends
     * up with a noun.
     */
    private void appendFormType()
    {
        if (!hasFormName)
        {
            if (filter.getFormTypeId() != 0)
            {
                appendType(filter.getFormTypeId(), "form", getLowercaseTranslation(R.string.forms), fragment.formType, true);
            }
            else
            {
                name += (getLowercaseTranslation(R.string.forms) + " ");
            }
        }
    }

    private void appendFormTitle(String formTitle)
    {
        if (!TextUtils.isEmpty(formTitle))
        {
            name += ("with title '" + formTitle + "' ");
            hasCondition = true;
        }
    }

    /**
     * The quoted classification, when present, goes before the noun, and the generic assets noun
     * is always appended.
     */
    private void appendAssetClassification()
    {
        if (filter.getAssetClassificationId() != 0)
        {
            final String classification = fragment.getSelectedItemText(fragment.assetClassification);
            name += ("'" + classification + "' ");
        }

        name += (getLowercaseTranslation(R.string.assets) + " ");
    }

    /**
     * Neither the package nor the priority phrase sets hasCondition, so neither one makes a later
     * issued-by phrase start with "and".
     */
    private void appendPackageDescription(String packageDescription)
    {
        if ( !TextUtils.isEmpty(packageDescription))
        {
            name += ("in the '" + packageDescription + "' package ");
        }
    }

	private void appendPriorityDescription(String priorityDescription)
	{
		if ( !TextUtils.isEmpty(priorityDescription))
		{
			name += ("with priority '" + priorityDescription + "' ");
		}
	}

    /**
     * No trailing space is added, so this phrase closes each chain it is part of. "issued " is
     * added only when no earlier condition was written. A relative value of 7 with the unit
     * spinner showing "Days" gives "issued in the last 7 days".
     */
    private void appendIssuedDate(Filter.IssuedDate issuedDate, View filterView)
    {
        if (issuedDate != null)
        {
            if (issuedDate.getType() == Filter.IssuedDate.Type.RANGE)
            {
                name += (hasCondition ? "" : "issued ") + "between " + issuedDate.getStartDateDisplayString() + " and " + issuedDate.getEndDateDisplayString();
            }
            else if (issuedDate.getType() == Filter.IssuedDate.Type.RELATIVE)
            {
                // The unit spinner is looked up inside the container passed in, so tasks and forms
                // each read their own spinner even though the view id is the same.
                final Spinner issuedDatesRelativeUnitSpinner = (Spinner) filterView.findViewById(R.id.filter_issued_date_relative_unit);
                final SimpleSpinnerItem issuedDateUnit = (SimpleSpinnerItem) issuedDatesRelativeUnitSpinner.getSelectedItem();
                name += (hasCondition ? "" : "issued ") + "in the last " + issuedDate.getRelativeValue() + " " + issuedDateUnit.getName().toLowerCase(locale);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// Utility functions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String trimAndCapatalizeFirstLetter(String currentName)
    {
        // Removes the leading and trailing spaces left by the appenders before the first letter is
        // capitalized.
        currentName = currentName.trim();
        return StringUtils.capitalizeFirstLetter(currentName);
    }

    /**
     * Clears the name and both flags left from an earlier call.
     */
    private void init()
    {
        name = "";
        hasCondition = false;
        hasFormName = false;
    }
}
