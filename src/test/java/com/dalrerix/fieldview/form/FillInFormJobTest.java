/*
 * Signs in, adds a Site Inspection form in a ground-floor room and answers questions on two pages
 * by their template ids. Then it signs the form, closes it, reopens it by its title answer and
 * checks that each answer was kept. FormScreen's helpers do each step and idle the app after it.
 */
package com.dalrerix.fieldview.form;

import static com.dalrerix.fieldview.form.FormScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.view.TimePickerEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job "fill in a form": a new Site Inspection, answered, closed, and opened again. */
@RunWith(RobolectricTestRunner.class)
public class FillInFormJobTest {

    @Test
    public void fillsInANewFormAndSeesItsAnswersOnReopening() {
        LocationActivity main = AppDriver.signIn();
        goTo(main, null, "Building A", "Ground Floor", "Room G01 - Reception");
        FormActivity form = addForm(main, "Inspections", "Site Inspection");

        type(form, 102, "Lobby check");
        // The month is zero-based, as in DatePickerDialog, so 2 reads back below as the third
        // month.
        pickDate(form, 103, 2026, 2, 5);
        pickTime(form, 104, 14, 30);
        type(form, 106, "7");
        choose(form, 109, "Good");
        // The logical question is answered by clicking its positive radio button.
        click(answer(form, 110).findViewById(R.id.form_answer_logical_positive));
        type(form, 112, "Wet floor");
        nextPage(form);
        type(form, 117, "3");
        type(form, 118, "4");
        // 12 is 3 times 4, so question 119 is computed from the answers to 117 and 118.
        assertEquals("the floor area is worked out", "12", text(form, 119));
        choose(form, 123, "Electrical");
        // The sign button opens the signature dialog that sign draws in.
        click(answer(form, 143).findViewById(R.id.sign_button));
        sign(form);
        close(form, main);

        // The form is found again in the form list by the title typed into question 102.
        FormActivity reopened = openForm(main, "Lobby check");
        assertEquals("Lobby check", text(reopened, 102));
        assertEquals("2026-03-05", date(reopened, 103));
        // The time is read back in the database time format, as hours and minutes.
        assertEquals("14:30", find(answer(reopened, 104), TimePickerEditText.class)
                .getTimeString(DateTimeUtil.getDatabaseTimeFormat()));
        assertEquals("7", text(reopened, 106));
        assertEquals("Good", text(reopened, 109));
        assertTrue(((RadioButton) answer(reopened, 110).findViewById(R.id.form_answer_logical_positive)).isChecked());
        assertEquals("Wet floor", text(reopened, 112));
        nextPage(reopened);
        assertEquals("12", text(reopened, 119));
        assertEquals("Electrical", text(reopened, 123));
        View signature = answer(reopened, 143);
        assertEquals("Alice Archer", ((TextView) signature.findViewById(R.id.signature_person_name)).getText().toString());
    }
}
