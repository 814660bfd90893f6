package com.dalrerix.fieldview.fragment.form;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.google.android.gms.location.LocationListener;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.view.LocationWidget;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FormGPSAnswerFragment extends AnswerFragment implements
        PermissionUtil.PermissionRequester {

	// criteria to consider one location different from another
	private static final float MIN_LOCATION_DISTANCE_CHANGE = 2f;
	/**
	 * Accuracy must shrink by at least half a metre to count as an improvement; a worse accuracy
	 * never qualifies.
	 */
	private static final float MIN_LOCATION_ACCURACY_CHANGE = 0.5f;

	private LocationWidget.LocationListener locationListener = new LocationWidget.LocationListener() {

		@Override
		public void onLocationChanged(Location location, boolean notifyListener) {
			// only accept a location sufficiently different from the last one
			// (by distance or accuracy change)

			if(wrappedListener != null && isSufficientlyDifferent(location)) {

				lastLocation = location;

				// lastLocation is updated even when listeners are not notified, so later
				// comparisons use this fix.
				if (notifyListener)
					wrappedListener.onLocationChanged(lastLocation);
			}
		}
	};


	private LocationWidget locationWidget;

	public static Bundle initBundle(Bundle baseBundle, FormTemplate formTemplate, FormAnswer formAnswer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String formAnswerID = formAnswer.getFormAnswerID();

		return AnswerFragment.initBundle(baseBundle, shortQuestion, longQuestion, formTemplate.getFormTemplateId(), formAnswerID);
	}

	public static FormGPSAnswerFragment newInstance(FormTemplate formTemplate,
			FormAnswer templateAnswer) {

		FormGPSAnswerFragment answerFragment = new FormGPSAnswerFragment();

        Bundle args = FormGPSAnswerFragment.initBundle(new Bundle(), formTemplate, templateAnswer);
		answerFragment.setFormTemplate(formTemplate);
		answerFragment.setFormAnswer(templateAnswer);
		answerFragment.setArguments(args);
		return answerFragment;
	}

	private Location lastLocation;
	private LocationListener wrappedListener;
	private boolean readOnly;

	public FormGPSAnswerFragment() {
	}

	//region Lifecycle methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FormActivity parentActivity = getFormActivity();
		this.setLocationListener(FormActivity.getGpsLocationListener(getViewModel(), parentActivity));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		locationWidget = null;
		lastLocation = null;
		wrappedListener = null;

	}

	@Override
	public View getAnswerWidget(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

		locationWidget = new LocationWidget(getContext());
		locationWidget.addLocationListener(locationListener);

		locationWidget.setReadOnly(readOnly);
		setDefaultWidth(locationWidget, 250);
		displayCurrentAnswer();

		getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isReadOnly) {
				if(isReadOnly != null) {
					locationWidget.setReadOnly(isReadOnly);
				}
			}
		});
		return locationWidget;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only a new form without a fix yet tracks the device location; saved forms keep their
		// stored answer.
		if (getFormActivity().formIsNew() && lastLocation == null) {
			// Returns true when a permission request was started; tracking then begins in
			// onRequestPermissionsResult.
			if (!PermissionUtil.RequestLocationPermissionIfNeeded(getContext(), this)) {
				// if permission is already available, then start tracking
				locationWidget.startTrackingLocation();
			}
		} else {
			locationWidget.stopTrackingLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 0 is not handled here.
		if(requestCode == 0){
			return;
		}
		else if(requestCode != getRequestCode()){
			return;
		}

		List<String> permissionRequested = Arrays.asList(permissions);
		// Tracking starts only if fine location is among the returned permissions and was granted.
		if(permissionRequested.contains(Manifest.permission.ACCESS_FINE_LOCATION)
				&& grantResults[permissionRequested.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_GRANTED){
			locationWidget.startTrackingLocation();
		}
	}
	//endregion

	//region Location updating methods
	/**
	 * compare two locations based on their distance to themselves and their
	 * accuracy and check whether one is sufficiently different "from" another
	 * to be considered as a new location
	 * 
	 * @param newLocation
	 *            location to compare with the last found location
	 * @return {@code true} if either location is missing, if the distance between
	 *         the new location and the latest found location is at least
	 *         {@link #MIN_LOCATION_DISTANCE_CHANGE}, or if the accuracy improved
	 *         by at least {@link #MIN_LOCATION_ACCURACY_CHANGE}; {@code false} otherwise
	 */
	private boolean isSufficientlyDifferent(Location newLocation) {
		if (lastLocation == null || newLocation == null)
			return true;

		// Example: last accuracy 5.0 and new 4.4 gives 0.6, which passes even if the position
		// moved under two metres.
		return lastLocation.distanceTo(newLocation) >= MIN_LOCATION_DISTANCE_CHANGE
				|| (lastLocation.getAccuracy() - newLocation.getAccuracy()) >= MIN_LOCATION_ACCURACY_CHANGE;
	}

	//endregion

	//	region Other public methods
	private void displayCurrentAnswer(){
		String answerValue = getFormAnswer().getAnswerValue();
		if(!TextUtils.isEmpty(answerValue)) {
			String[] answerVals = answerValue.split(",");
			// The stored answer must be exactly "lat,lng,accuracy"; any other field count leaves
			// the widget without an initial location.
			if (answerVals.length == 3) {
				try {
					double lat = Double.parseDouble(answerVals[0]);
					double lng = Double.parseDouble(answerVals[1]);
					float accuracy = Float.parseFloat(answerVals[2]);
					locationWidget.setInitialLastLocation(lat, lng, accuracy);
				} catch (NumberFormatException e) {
					// malformed stored value; the initial location is left unset
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isWithinGroup(long groupID){
		// Throws if this template has no entry in the activity's group map, since get then yields
		// null.
		return getGroups().contains(groupID);
	}

	@Override
	public void clearView() {
		if(locationWidget.isTrackingLocation()) {
			locationWidget.stopTrackingLocation();
		}
		locationWidget.clearLastLocation();
	}

	public boolean isGPSInDisabledGroup() {
		if(getActivity() instanceof FormActivity) {
			FormActivity formActivity = (FormActivity) getActivity();

			// One group the user lacks permission for, or one conditionally disabled group, is
			// enough to disable the question.
			for (long groupId : getGroups()) {
				if(!formActivity.userHasGroupPermission(groupId)) {
					return true;
				}
				if(formActivity.conditionalGroupDisabled(groupId)) {
					return true;
				}
			}
		}
		return false;
	}

	private Set<Long> getGroups() {
		if(getActivity() instanceof FormActivity) {
			FormActivity formActivity = (FormActivity) getActivity();
			return formActivity.getGroupsForFormTemplates().get(getFormTemplate().getFormTemplateId());
		} else {
			return new LinkedHashSet<Long>();
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if(this.locationWidget != null) {
			this.locationWidget.setReadOnly(readOnly);
		}
	}

	/**
	 * Stops location tracking if the widget exists
	 */
	public void stopTracking() {
		if(this.locationWidget != null) {
			this.locationWidget.stopTrackingLocation();
		}
	}
	//endregion

	//region Widget access
	public LocationWidget getLocationWidget() {
		return this.locationWidget;
	}
	//endregion

	//region Getters
	@Override
	public int getRequestCode() {
		// Must match the code passed when requesting permission, or onRequestPermissionsResult
		// ignores the result.
		return 102;
	}

	@Override
	public AnswerFragment newInstance() {
		return null;
	}

	public void setLocationListener(LocationListener wrappedListener) {
		this.wrappedListener = wrappedListener;

	}
	//endregion
}
