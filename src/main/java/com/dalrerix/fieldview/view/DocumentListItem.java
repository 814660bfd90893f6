/*
 * A list row that shows one attached document: its question, name and type, creator details with a
 * local date, and an optional note. The row is inflated from list_item_document, onFinishInflate
 * looks up its text views, and setDocumentItem fills them from a Document. Empty question names
 * hide their view; the note view is made visible only when a note exists.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Document;
import com.dalrerix.fieldview.util.DateTimeUtil;

import java.util.Calendar;

public class DocumentListItem extends LinearLayout {

	private TextView questionNameTextView;
	private TextView documentNameTextView;
	private TextView documentInfoTextView;
	private TextView documentNoteTextView;
	private ProgressBar loadingBar;


	public DocumentListItem(Context context) {
		super(context);
	}

	public DocumentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DocumentListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The cast requires the layout's root to be a DocumentListItem; with attachToRoot false the
	 * parent only supplies layout parameters.
	 */
	public static DocumentListItem inflate(Context context, ViewGroup parent) {
		return (DocumentListItem) LayoutInflater.from(context).inflate(R.layout.list_item_document, parent, false);
	}

	@Override
	protected void onFinishInflate() {
		// The views are looked up only after inflation ends, so setDocumentItem must not be called
		// on an instance built without the layout.
		super.onFinishInflate();
		documentNameTextView = (TextView) findViewById(R.id.document_name);
		questionNameTextView = (TextView) findViewById(R.id.question_name);
		documentInfoTextView = (TextView) findViewById(R.id.document_info);
		documentNoteTextView = (TextView) findViewById(R.id.document_note);
	}

	public void setDocumentItem(Document document) {
		setQuestionNameTextView(document);
		setDocumentNameTextView(document);
		setDocumentInfoTextView(document);
		setDocumentNoteTextView(document);
	}

	private void setQuestionNameTextView(Document document) {
		String attachedToQuestion = document.getQuestionName();
		// A null or empty question name blanks the text and hides the view so it takes no space in
		// the row.
		if (attachedToQuestion == null || attachedToQuestion.equals("")) {
			questionNameTextView.setText("");
			questionNameTextView.setVisibility(GONE);
		} else {
			questionNameTextView.setText(attachedToQuestion);
			questionNameTextView.setVisibility(VISIBLE);
		}
	}

	private void setDocumentNameTextView(Document document) {
		documentNameTextView.setText(getResources().getString(
			R.string.attachment_document_name, document.getDocumentName(), document.getDocumentType()));
	}

	private void setDocumentInfoTextView(Document document) {
		String localTimeString = getLocalDateString(document.getDate());
		documentInfoTextView.setText(getResources().getString(
			R.string.attachment_document_info, document.getCreatedByUser(), document.getCreatedByOrganisation(), localTimeString));
	}

	private void setDocumentNoteTextView(Document document) {
		String note = document.getNotes();
		// With no note, the note view's text and visibility are left as they were.
		if (note != null && !note.equals("")) {
			documentNoteTextView.setText(getResources().getString(R.string.attachment_document_notes, note));
			documentNoteTextView.setVisibility(VISIBLE);
		}
	}

	private String getLocalDateString(String utcDateString) {
		// Convert from UTC to local time so that we can take advantage of the various prebuilt date formatters
		Calendar local = DateTimeUtil.getCalendar(utcDateString, DateTimeUtil.getDatabaseDateTimeFormat(), DateTimeUtil.getUtcTimeZone());

		// A date that yields no calendar shows as an empty string in the info text.
		if (local == null) {
			return "";
		}

		String weekDay = DateTimeUtil.getDateString(local, "EEEE");
		String date = DateTimeUtil.getDateString(local, DateTimeUtil.getMediumDisplayDateFormat());
		String time = DateTimeUtil.getDateString(local, DateTimeUtil.getShortDisplayTimeFormat());

		// e.g., Tuesday, Feb 3 2015 at 11:39am
		return weekDay + ", " + date + " at " + time;
	}
}
