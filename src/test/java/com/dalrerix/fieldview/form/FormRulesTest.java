/*
 * Robolectric tests of the rules for filling in a form, run against the sample project's Site
 * Inspection form and addressed by the numeric template ids the FormScreen helpers take. atTheRoom
 * signs in unless main is already set and walks to the room; sampleForm opens the form already
 * there, while some tests start a fresh one with addForm. pickStatus taps a status in the status
 * dialog and reports whichever row is checked afterwards, so a refused pick shows up as the old
 * status. Tests that check saving close the form back to main and reopen it by name before
 * asserting.
 */
package com.dalrerix.fieldview.form;

import static com.dalrerix.fieldview.form.FormScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.fragment.form.FormGPSAnswerFragment;
import com.dalrerix.fieldview.fragment.form.FormQuestionFragment;
import com.dalrerix.fieldview.host.HostP2D2Sync;
import com.dalrerix.fieldview.model.DistributionPerson;
import com.dalrerix.fieldview.view.form.MultiOtherSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.List;

/** The rules filling in a form rests on, each seen through the form screen of the sample project. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /**
     * Used both to walk to the room and as the value expected when an answer is filled from the
     * form's own location.
     */
    private static final String ROOM = "Room G01 - Reception";
    /**
     * Null at the start of each test; a test that signs in some other way sets it first, and
     * atTheRoom then keeps that session.
     */
    private LocationActivity main;

    /** Signed in (as demo unless main is set), at the room the sample form F1.1 is on. */
    private void atTheRoom() {
        main = main != null ? main : AppDriver.signIn();
        goTo(main, null, "Building A", "Ground Floor", ROOM);
    }

    /**
     * Opens the form already on the room, unlike addForm, which starts a new one from a template.
     */
    private FormActivity sampleForm() {
        atTheRoom();
        return openForm(main, "Site Inspection");
    }

    /**
     * The whole view of the element with that template id, used where a group or table is checked
     * rather than a single answer.
     */
    private static View view(FormActivity form, long templateId) {
        return element(form, templateId).getView();
    }

    /** Taps the status with that name in the form's status dialog; the status then checked. */
    private static String pickStatus(FormActivity form, String status) {
        menu(form, R.id.action_form_status);
        ListView list = dialog(form, "form_status_dialog_fragment").getDialog().findViewById(R.id.form_status_list);
        // Every row whose text equals the name is clicked, with its position passed as the id too;
        // idling lets any dialog the click brings up appear. A name with no row clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (status.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppDriver.idle();
            }
        }
        // The checked row, not the one asked for, is returned: when the pick is refused the list
        // stays on the previous status, as with Draft below.
        return list.getItemAtPosition(list.getCheckedItemPosition()).toString();
    }

    @Test
    public void closingANewFormNamesItsUnansweredRequiredQuestions() {
        atTheRoom();
        FormActivity form = addForm(main, "Inspections", "Site Inspection");
        // Only question 106 gets an answer, which the list of missing required questions must then
        // leave out.
        type(form, 106, "7");
        // Closing is refused while required questions are unanswered, so an alert lists them and
        // the status stays as it was.
        String status = pickStatus(form, "Closed");
        String message = alertMessage();
        assertTrue(message, message.startsWith(form.getString(R.string.form_unanswered_required_questions_subtitle)));
        assertTrue(message, message.contains(form.getString(R.string.form_unanswered_required_question_plural)));
        assertTrue(message, message.contains("Inspection date") && message.contains("Overall condition"));
        assertFalse("answered", message.contains("Workers on site"));
        // A required question inside a switched-off group is not counted as missing.
        assertFalse("in a group switched off", message.contains("Describe the hazard"));
        assertEquals("the pick is refused", "Draft", status);
    }

    @Test
    public void aLogicalAnswerSwitchesItsGroupOnAndOff() {
        FormActivity form = sampleForm();
        // While question 110 reads No, group 111 carries the read-only notice and the answer field
        // of 112 inside it is disabled.
        assertTrue("Hazards present? is No", shown(view(form, 111), R.id.form_read_only_notice));
        assertFalse(find(answer(form, 112), EditText.class).isEnabled());
        // Answering Yes lifts the notice and fills the group with its default answers.
        click(answer(form, 110).findViewById(R.id.form_answer_logical_positive));
        assertFalse(shown(view(form, 111), R.id.form_read_only_notice));
        assertEquals("the group's default answer shows", "Trip hazard", text(form, 112));
        type(form, 112, "Trailing cable");

        // Going back to No with an answer in the group first asks for confirmation; confirming
        // switches the group off and empties its answers.
        click(answer(form, 110).findViewById(R.id.form_answer_logical_negative));
        assertEquals(form.getString(R.string.form_logical_group_confirm_message), alertMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown(view(form, 111), R.id.form_read_only_notice));
        assertEquals("the group's answers are cleared", "", text(form, 112));
    }

    @Test
    public void theSecondPageWorksOutTheFloorAreaAndTakesNewTableRows() {
        FormActivity form = sampleForm();
        nextPage(form);
        // Question 119 is worked out from other answers on this page: 27 at first, 45 once 118 is
        // 10.
        assertEquals("27", text(form, 119));
        type(form, 118, "10");
        assertEquals("45", text(form, 119));
        // A non-number in 117 makes the working fail, and 119 keeps 45 rather than clearing.
        type(form, 117, "wide");
        assertEquals("an error keeps the last result", "45", text(form, 119));
        assertEquals("Check each item of safety equipment below.", find(view(form, 132), TextView.class).getText().toString());
        // Table 134 has fixed rows, each with its own comment field, read here in row order.
        assertEquals("a comment per fixed row", List.of("OK", ""), texts(view(form, 134)));
        assertEquals(List.of("Loose handrail"), texts(view(form, 140)));
        click(view(form, 140).findViewById(R.id.form_table_group_add_row));
        // Index 1 is the field of the row just added, since the existing Loose handrail row comes
        // first in view order.
        EditText defect = findAll(view(form, 140), EditText.class, new java.util.ArrayList<>()).get(1);
        // Focus is given and then cleared around the edit, as when a user types into the field and
        // leaves it.
        defect.requestFocus();
        defect.setText("Cracked tile");
        form.clearFocus();
        close(form, main);

        // Reopening reads the answers back from storage, so both the worked-out value and the
        // added row must have been saved.
        FormActivity reopened = openForm(main, "Site Inspection");
        nextPage(reopened);
        assertEquals("45", text(reopened, 119));
        assertEquals(List.of("Loose handrail", "Cracked tile"), texts(view(reopened, 140)));
    }

    @Test
    public void aQuestionMarkedNotApplicableStaysSoAndARequiredOneCannotBe() {
        FormActivity form = sampleForm();
        click(answer(form, 103).findViewById(R.id.icon_overflow));
        // Question 103 is required, so its overflow menu offers Not applicable disabled.
        assertFalse("required", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.form_question_mark_na).isEnabled());
        click(answer(form, 104).findViewById(R.id.icon_overflow));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly, taking the place of a tap on the item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.form_question_mark_na));
        AppDriver.idle();
        assertTrue(shown(answer(form, 104), R.id.row_not_applicable_container));
        close(form, main);

        FormActivity reopened = openForm(main, "Site Inspection");
        assertTrue(shown(answer(reopened, 104), R.id.row_not_applicable_container));
    }

    @Test
    public void aStatusNeedingASignatureIsSavedOnceANewSignatorySigns() {
        FormActivity form = sampleForm();
        // Approved needs a signature, so picking it opens the signature dialog instead of setting
        // the status at once.
        pickStatus(form, "Approved");
        DialogFragment signing = dialog(form, "signature_dialog_fragment");
        click(signing.getDialog().findViewById(R.id.signature_person_add));
        // The add-person dialog belongs to the signing dialog, so it is found in that dialog's
        // child fragment manager.
        View person = ((DialogFragment) signing.getChildFragmentManager().findFragmentByTag("person_add_dialog_fragment")).getView();
        click(person.findViewById(R.id.person_save));
        // Saving with empty names is refused with a toast and the dialog stays open for the names
        // set below.
        assertEquals(form.getString(R.string.person_add_error_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) person.findViewById(R.id.person_forename)).setText("Dana");
        ((EditText) person.findViewById(R.id.person_surname)).setText("Reyes");
        click(person.findViewById(R.id.person_save));
        sign(form);

        // After signing, the status dialog comes back listing the new signatory; its positive
        // button saves the status.
        AlertDialog status = (AlertDialog) dialog(form, "form_status_dialog_fragment").getDialog();
        assertEquals("Dana Reyes", ((TextView) status.findViewById(R.id.form_status_signatories)).getText().toString());
        click(status.getButton(DialogInterface.BUTTON_POSITIVE));
        // Asking for Approved again now returns it as the checked status, so the earlier pick was
        // kept.
        assertEquals("Approved", pickStatus(form, "Approved"));
    }

    @Test
    public void distributionAddsTheChosenPeople() {
        FormActivity form = sampleForm();
        menu(form, R.id.action_form_distribution);
        AlertDialog dialog = (AlertDialog) dialog(form, "form_distribution_dialog_fragment").getDialog();
        ListView people = dialog.findViewById(R.id.lvPeople);
        // Finds Ben Carter's position by scanning the rows; the same index is read after the
        // dialog reopens, which assumes the order does not change.
        int ben = 0;
        while (!"Ben Carter".equals(((DistributionPerson) people.getItemAtPosition(ben)).getName())) ben++;
        assertFalse("not on it yet", ((DistributionPerson) people.getItemAtPosition(ben)).isChecked());
        // A fresh row view from the adapter is clicked, so the tap reaches the row's own handling
        // rather than the ListView's item click.
        click(people.getAdapter().getView(ben, null, people));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        menu(form, R.id.action_form_distribution);
        people = dialog(form, "form_distribution_dialog_fragment").getDialog().findViewById(R.id.lvPeople);
        assertTrue(((DistributionPerson) people.getItemAtPosition(ben)).isChecked());
    }

    @Test
    public void aFormTheUserMayOnlyViewStaysReadOnly() {
        LoginActivity login = AppDriver.launch();
        AppDriver.typePassword(login, "viewer", "demo");
        // Each OK pressed may bring up another dialog, so presses go on until pressOk reports that
        // it found none.
        while (AppDriver.pressOk()) {
            AppDriver.idle();
        }
        // main is set before sampleForm, so atTheRoom keeps this viewer session instead of signing
        // in as demo.
        main = AppDriver.start(AppDriver.next(login, LocationActivity.class), LocationActivity.class);
        FormActivity form = sampleForm();
        assertTrue(shown(form.getWindow().getDecorView(), R.id.form_read_only_notice));
        assertFalse(find(answer(form, 102), EditText.class).isEnabled());
        assertFalse(answer(form, 110).findViewById(R.id.form_answer_logical_positive).isEnabled());
        // The read-only state reaches the options menu too, and on the next page the table shows
        // no add-row button.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.action_form_distribution).isEnabled());
        nextPage(form);
        assertFalse(shown(view(form, 140), R.id.form_table_group_add_row));
    }

    @Test
    public void theOtherAnswerTypesAreSavedAndShownAgain() throws Exception {
        atTheRoom();
        FormActivity form = addForm(main, "Inspections", "Site Inspection");
        type(form, 102, "Plant check");
        // Months are zero-based here: 5 is saved and shown as June, 2026-06-01, and 0 below gives
        // January.
        pickDate(form, 105, 2026, 5, 1);
        // The barcode is queued before the button is clicked, so the scan it starts returns FE-01.
        HostP2D2Sync.setNextBarcode("FE-01");
        click(answer(form, 107).findViewById(R.id.form_answer_barcode_button));
        type(form, 108, "First line\nSecond line");
        click(answer(form, 110).findViewById(R.id.form_answer_logical_positive));
        // The camera permission is granted first so the add-photo button starts the camera
        // activity for a result.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(answer(form, 113).findViewById(R.id.form_answer_photo_add));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // Acts as the camera: a 40 by 30 PNG is written to the output URI the intent asked for,
        // and the result is then delivered as OK.
        try (OutputStream out = form.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        nextPage(form);
        // The measurement gets a value and unit position 1, both of which the reopened form must
        // show again.
        type(form, 116, "12.5");
        ((Spinner) answer(form, 116).findViewById(R.id.form_answer_measurement_spinner)).setSelection(1);
        // Clicking the answer field opens the location picker, walked from the project down to the
        // plant room before OK.
        click(find(answer(form, 121), EditText.class));
        DialogFragment picker = dialog(form, "location_selection_dialog");
        goTo(form, picker, "Riverside Offices", "Building A", "Ground Floor", "Room G02 - Plant Room");
        click(picker.getDialog().findViewById(R.id.location_picker_ok));
        click(find(answer(form, 122), EditText.class));
        picker = dialog(form, "location_selection_dialog");
        // For 122 the picker's first child list fragment is used, and the asset row is clicked
        // there by its text.
        clickRow((ListFragment) picker.getChildFragmentManager().getFragments().get(0), "Fire Extinguisher FE-01", true);
        pickDate(form, 127, 2027, 0, 31);
        Location fix = new Location("gps");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(4f);
        // A fix with accuracy 4 is handed to the location widget of question 131.
        gps(form).getLocationWidget().setLastLocation(fix, true);
        // Text typed as the other choice in the multi-choice dialog replaces the single choice
        // once confirmed.
        click(find(view(form, 140), MultiOtherSpinner.class));
        AlertDialog choices = (AlertDialog) dialog(form, "multi_other_list_selection_dialog").getDialog();
        ((EditText) choices.findViewById(android.R.id.text1)).setText("Cosmetic");
        click(choices.getButton(DialogInterface.BUTTON_POSITIVE));
        close(form, main);

        // The new form is found by the text typed into question 102.
        FormActivity again = openForm(main, "Plant check");
        assertEquals("2026-06-01", date(again, 105));
        assertEquals("FE-01", text(again, 107));
        assertEquals("First line\nSecond line", text(again, 108));
        assertEquals(1, ((ViewGroup) answer(again, 113).findViewById(R.id.form_answer_photo_container)).getChildCount());
        nextPage(again);
        assertEquals("12.5", text(again, 116));
        assertEquals(1, ((Spinner) answer(again, 116).findViewById(R.id.form_answer_measurement_spinner)).getSelectedItemPosition());
        assertEquals("Room G02 - Plant Room", text(again, 121));
        assertEquals("Fire Extinguisher FE-01", text(again, 122));
        assertEquals("2027-01-31", date(again, 127));
        // Question 129 was not answered; it shows the location the form is on.
        assertEquals("the form's own location", ROOM, text(again, 129));
        assertEquals(51.5, gps(again).getLocationWidget().getLastLocation().getLatitude(), 1e-6);
        assertEquals("the other text replaces the single choice", "Cosmetic", find(view(again, 140), MultiOtherSpinner.class).getSelectedItem().toString());
    }

    /**
     * Reaches the answer fragment of question 131; the casts fail if that element is not a GPS
     * question.
     */
    private static FormGPSAnswerFragment gps(FormActivity form) {
        return (FormGPSAnswerFragment) ((FormQuestionFragment) element(form, 131)).getAnswer();
    }
}
