package com.dalrerix.fieldview.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The zoom, pan and rotation of a location's plan, saved with the fragment's state so the plan
 * reopens as it was left. transformationValues holds the nine values of the plan's matrix.
 */
public class TransformationState implements Parcelable {

    private static final int MATRIX_VALUE_COUNT = 9;

    public long elementId;
    public float[] transformationValues;
    public double rotation;

    public TransformationState() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Changing one order without the
     * other corrupts the restored state.
     */
    private TransformationState(Parcel in) {
        elementId = in.readLong();
        // A null array written to the parcel comes back as null, which hasTransformation treats as
        // no transformation.
        transformationValues = in.createFloatArray();
        rotation = in.readDouble();
    }

    /**
     * True only when all nine matrix values are there; an empty array (no plan view) is not a
     * transformation.
     */
    public boolean hasTransformation() {
        return transformationValues != null && transformationValues.length == MATRIX_VALUE_COUNT;
    }

    /**
     * A new matrix built from the saved values; call only when hasTransformation is true.
     */
    public Matrix getTransformation() {
        Matrix matrix = new Matrix();
        // Matrix.setValues needs at least nine values, and a shorter array throws.
        matrix.setValues(transformationValues);
        return matrix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(elementId);
        dest.writeFloatArray(transformationValues);
        dest.writeDouble(rotation);
    }

    public static final Creator<TransformationState> CREATOR = new Creator<TransformationState>() {
        @Override
        public TransformationState createFromParcel(Parcel in) {
            return new TransformationState(in);
        }

        @Override
        public TransformationState[] newArray(int size) {
            return new TransformationState[size];
        }
    };
}
