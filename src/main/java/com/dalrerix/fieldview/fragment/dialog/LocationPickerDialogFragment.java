/*
 * Location picker dialog that supplies its own content view to the selection base class: a label
 * for the current choice plus OK and Cancel buttons. The base class reports each selection to the
 * listener set in onCreate, which shows the location's description in the label. OK hands the base
 * class's selected location to its onElementSetListener.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.LocationWithDepth;

public class LocationPickerDialogFragment extends AbsLocationSelectionDialogFragment {

    private TextView locationText;

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onElementSetListener != null && selectedLocation != null){
                onElementSetListener.onElementSet(selectedLocation);
            }
            // The dialog closes whether or not anything was passed on; with no listener or no
            // selection, OK acts like Cancel.
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private OnLocationSelectedListener onLocationSelectedListener = new OnLocationSelectedListener() {
        @Override
        public void onLocationSelected(LocationWithDepth locationWithDepth) {
            locationText.setText(locationWithDepth.getLocation().getDescription());
        }
    };

    public static LocationPickerDialogFragment newInstance() {
        return new LocationPickerDialogFragment();
    }

    /**
     * The id goes under the literal key "initialLocationId"; this class does not read it back.
     */
    public static LocationPickerDialogFragment newInstance(long initialLocationId){
        Bundle args = new Bundle();
        args.putLong("initialLocationId", initialLocationId);
        LocationPickerDialogFragment f = newInstance();
        f.setArguments(args);
        return f;
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_location_picker, parent, false);

        // locationText is only set between this method and onDestroyView.
        locationText = (TextView) view.findViewById(R.id.location_picker_name);
        Button okButton = (Button) view.findViewById(R.id.location_picker_ok);
        okButton.setOnClickListener(okClickListener);
        Button cancelButton = (Button) view.findViewById(R.id.location_picker_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any content view is built, so the listener is already in place
        // by then.
        setOnLocationSelectedListener(onLocationSelectedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationText = null;
    }
}
