/*
 * Reads locations from the content provider by building URIs from the Uris constants and passing
 * them to the inherited get, getAsync and getMarshalledList. It also links a location to a
 * workflow. In the first updateWorkflow, a new Workflow row is inserted through WorkflowHandler,
 * its id is written into the location's CurrentWorkFlowID column, and the caller's Location object
 * is then updated to match. The insert must come first, because the update needs the id it
 * returns.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Calibration;
import com.dalrerix.fieldview.model.CalibrationPoint;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FilterUri;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.List;
import java.util.function.Consumer;

public class LocationHandler extends BaseHandler<Location> {

    public LocationHandler(Context context) {
        super(context);
    }

    /**
     * Appends the id as the last path segment of LOCATION_ID, so id 42 gives a URI ending in
     * "/42".
     */
    public Location get(long id) {
        Uri uri = ContentUris.withAppendedId(Uris.LOCATION_ID, id);
        return get(uri);
    }

    public Location getDetailed(long id) {
        // Builds on LOCATIONS rather than LOCATION_ID and adds detail=true, so the provider gets a
        // different URI from the plain get for the same id.
        Uri uri = ContentUris.withAppendedId(Uris.LOCATIONS, id)
                .buildUpon()
                .appendQueryParameter("detail", "true")
                .build();

        return get(uri);
    }

    /**
     * Creates a workflow record for the chosen template, stores its id on the location row, and
     * then copies both ids onto the given Location object.
     */
    public void updateWorkflow(Location location, WorkflowTemplateDetail templateDetail) {
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplateDetailId(templateDetail.getId());
        // The parent id is stored as the decimal string of the element id, and the parent type
        // marks the parent as a location.
        workflow.setParentId(String.valueOf(location.getElementId()));
        workflow.setParentTypeId(Workflow.PARENT_TYPE_LOCATION);
        workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        workflow.setUserId(P2D2.getCurrentUser().getUserId());
        // Comments are set to an empty string rather than left unset.
        workflow.setComments("");

        WorkflowHandler workflowHandler = new WorkflowHandler(getContext());
        // The returned Workflow supplies the id written below, so this insert has to finish before
        // the location update.
        Workflow inserted = workflowHandler.insert(workflow);

        ContentValues values = new ContentValues();
        values.put("CurrentWorkFlowID", inserted.getId());

        // Update Location
        Uri uri = ContentUris.withAppendedId(Uris.LOCATION_UPDATE_WORKFLOW, location.getElementId());
        getContext().getContentResolver().update(uri, values, null, null);

        // Keeps the caller's object consistent with the stored row without reading it again.
        location.setCurrentWorkFlowId(inserted.getId());
        location.setWorkFlowTemplateDetailId(templateDetail.getId());
    }

    /**
     * Writes an existing workflow id straight onto the location and reports whether the provider
     * changed any row; 0 rows gives false.
     */
    public boolean updateWorkflow(long elementId, String currentWorkFlowId) {
        ContentValues values = new ContentValues();
        values.put("CurrentWorkFlowID", currentWorkFlowId);

        // Update Location
        Uri uri = ContentUris.withAppendedId(Uris.LOCATION_UPDATE_WORKFLOW, elementId);
        int rows = getContext().getContentResolver().update(uri, values, null, null);

        return rows > 0;
    }

    /**
     * Reads the first column of the first row as an int; any non-zero value means true, and an
     * empty cursor leaves the result false.
     */
    public boolean barcodeExists(String barcode) {
        Uri uri = Uris.BARCODE_EXISTS_IN_ELEMENT.buildUpon()
                .appendQueryParameter("barcode", String.valueOf(barcode)).build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        boolean result = false;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) != 0;
        }

        // The cursor is closed on both the found and not-found paths before returning.
        cursor.close();
        return result;
    }

    public Location getForBarcode(String barcode) {
        // Here the barcode is a path segment, whereas barcodeExists passes it as a query
        // parameter.
        Uri uri = Uris.LOCATION_FROM_BARCODE.buildUpon()
                .appendPath(barcode).build();
        return get(uri);
    }

    public Location getForElementImageId(long elementImageId) {
        Uri uri = ContentUris.withAppendedId(Uris.LOCATION_FROM_ELEMENT_IMAGE_ID, elementImageId);
        return get(uri);
    }

    /**
     * Without filtering, only getCounts=false is added and the filter argument is ignored; with
     * filtering, FilterUri.uriFrom decides which parameters are added to the children URI.
     */
    public static Uri buildChildrenUri(long elementID, boolean canFilter, Filter filter) {
        Uri uri = ContentUris.withAppendedId(Uris.LOCATIONS, elementID);
        if (!canFilter) {
            uri = uri.buildUpon()
                    .appendQueryParameter("getCounts", String.valueOf(false))
                    .build();
        } else {
            uri = FilterUri.uriFrom(uri, filter);
        }

        return uri;
    }

    public List<CalibrationPoint> getCalibrationPointsForChildLocations(long elementId) {
        // The query comes from Calibration for the given element id, and its rows are marshalled
        // as CalibrationPoint objects rather than Location objects.
        return getMarshalledList(Calibration.calibrationPointsForAllChildLocations(elementId),
                CalibrationPoint.class);
    }

    @Override
    public Class<Location> getType() {
        return Location.class;
    }

    @Override
    public ContentValuesMarshaller<Location> getContentValuesMarshaller() {
        return null;
    }

    public Location getRootLocation() {
        return get(Uris.ROOT_LOCATION);
    }

    /**
     * Same lookup as getRootLocation, but the result is delivered to the callback through the
     * inherited getAsync.
     */
    public void getRootLocationAsync(Consumer<Location> callback) {
        getAsync(Uris.ROOT_LOCATION, callback);
    }
}
