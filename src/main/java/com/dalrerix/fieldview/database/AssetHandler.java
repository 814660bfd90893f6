/*
 * Reads and writes assets through the content resolver on top of BaseHandler, to which it supplies
 * the Asset type and a marshaller that turns an asset into column values. Besides single-asset get
 * and update, it sets the comment and image flags, runs provider duplicate checks on descriptions
 * and barcodes, and obtains a new asset id. It also builds a flattened asset tree by querying each
 * level's children recursively.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.ArrayList;
import java.util.List;

public class AssetHandler extends BaseHandler<Asset> {

    public AssetHandler(Context context) {
        super(context);
    }

    public Asset get(long id) {
        return get(ContentUris.withAppendedId(Uris.ASSET_ID, id));
    }

    /**
     * Sends a single-column update, so no other column is part of the values.
     */
    public void updateHasComment(long assetId) {
        ContentValues values = new ContentValues();
        values.put("HasComment", 1);
        update(assetId, values);
    }

    public void updateHasImage(long assetId) {
        ContentValues values = new ContentValues();
        values.put("HasImage", 1);
        update(assetId, values);
    }

    private void update(long assetId, ContentValues values) {
        Uri uri = ContentUris.withAppendedId(Uris.ASSET_ID, assetId);
        getContext().getContentResolver().update(uri, values, null, null);
    }

    public void update(Asset asset) {
        // The row is addressed by the asset's element id appended to the asset-by-id URI.
        update(ContentUris.withAppendedId(Uris.ASSET_ID, asset.getElementId()), asset);
    }

    public boolean checkDuplicateDescription(final String description, final long id, final long parentId) {
        // The description, element id and parent id are sent as query parameters for the provider
        // to check; the result is true when the first column of the first row is non-zero, and
        // false on an empty cursor.
        Uri uri = Uris.ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH
                .buildUpon()
                .appendQueryParameter("element_description", description)
                .appendQueryParameter("elementID", String.valueOf(id))
                .appendQueryParameter("parent_id", String.valueOf(parentId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean duplicate = cursor.moveToFirst() && cursor.getInt(0) != 0;
        cursor.close();
        return duplicate;
    }

    /**
     * Same pattern as the description check, but with only the barcode and element id, so no
     * parent branch is sent.
     */
    public boolean checkDuplicateBarcode(final String barcode, final long id) {
        Uri uri = Uris.ELEMENT_DUPLICATE_BARCODE
                .buildUpon()
                .appendQueryParameter("barcode", barcode)
                .appendQueryParameter("elementID", String.valueOf(id))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean duplicate = cursor.moveToFirst() && cursor.getInt(0) != 0;
        cursor.close();
        return duplicate;
    }

    public long generateNewAssetId() {
        Cursor cursor = getContext().getContentResolver().query(Uris.ASSET_NEW_ID, null, null, null, null);
        // Stays 0 when the query gives no cursor or no row, so callers get 0 in those cases.
        long assetId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                assetId = cursor.getLong(0);
            }
            cursor.close();
        }
        return assetId;
    }

    @Override
    public Class<Asset> getType() {
        return Asset.class;
    }

    @Override
    public ContentValuesMarshaller<Asset> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Asset>() {

            @Override
            public ContentValues from(Asset asset) {
                ContentValues values = new ContentValues();
                values.put("Description", asset.getDescription());
                values.put("Quantity", asset.getQuantity());
                // Passing true writes NULL for an empty value, which clears the column; passing
                // false leaves the column out of the values entirely.
                addToContentValuesIfNotEmpty(values, "ElementClassificationID", asset.getElementClassificationId(), true);
                addToContentValuesIfNotEmpty(values, "ElementCode", asset.getElementCode(), true);
                addToContentValuesIfNotEmpty(values, "Barcode", asset.getBarcode(), true);
                addToContentValuesIfNotEmpty(values, "ExpiryDate", asset.getExpiryDate(), true);
                addToContentValuesIfNotEmpty(values, "ResponsibleOrganisationID", asset.getResponsibleOrganisationId(), true);
                // The empty value is the string 0 here, so a person id whose text is 0 is written
                // as NULL.
                addToContentValuesIfNotEmpty(values, "ResponsiblePersonID", asset.getResponsiblePersonId(), "0", true);
                addToContentValuesIfNotEmpty(values, "ElementModelNo", asset.getElementModelNo(), true);
                addToContentValuesIfNotEmpty(values, "DrawingNo", asset.getDrawingNo(), true);
                addToContentValuesIfNotEmpty(values, "ParentID", asset.getParentId(), false);
                addToContentValuesIfNotEmpty(values, "OrganisationID", asset.getOrganisationId(), false);
                addToContentValuesIfNotEmpty(values, "ElementTypeID", asset.getElementTypeId(), false);
                addToContentValuesIfNotEmpty(values, "SortOrder", asset.getSortOrder(), false);
                addToContentValuesIfNotEmpty(values, "Path", asset.getPath(), false);
                addToContentValuesIfNotEmpty(values, "ReversePath", asset.getReversePath(), false);
                addToContentValuesIfNotEmpty(values, "Active", asset.getActive(), false);
                addToContentValuesIfNotEmpty(values, "DeviceRecordPoolDeviceID", asset.getDeviceRecordPoolDeviceId(), true);
                addToContentValuesIfNotEmpty(values, "ProjectID", asset.getProjectId(), false);
                addToContentValuesIfNotEmpty(values, "ElementID", asset.getElementId(), false);
                Log.d(values.toString());
                return values;
            }
        };
    }

    // numbers count as empty when zero, everything else when its text is empty
    private void addToContentValuesIfNotEmpty(ContentValues values, String column, Object value, boolean setNullIfEmpty) {
        // For example, a Long 0 gives the text 0, which matches Integer 0's text, so it counts as
        // empty, while a Long 42 gives 42 and is stored; non-numbers compare with the empty
        // string, which the isEmpty test already covers.
        Object empty = value instanceof Number ? Integer.valueOf(0) : "";
        addToContentValuesIfNotEmpty(values, column, value, empty, setNullIfEmpty);
    }

    private void addToContentValuesIfNotEmpty(ContentValues values, String column, Object value, Object emptyValue,
                                              boolean setNullIfEmpty) {
        if (value != null) {
            String valueString = value.toString();
            String emptyValueString = emptyValue.toString();
            if (!TextUtils.isEmpty(valueString) && !valueString.equals(emptyValueString)) {
                // Values are stored in their string form, whatever their original type.
                values.put(column, valueString);
            } else if (setNullIfEmpty) {
                values.putNull(column);
            }
        } else if (setNullIfEmpty) {
            values.putNull(column);
        }
    }

    public List<Asset> getAssetList(long parentId) {
        return getAssetList(parentId, 0);
    }

    public List<Asset> getAssetList(long parentId, int level) {
        return getAssetList(parentId, level, true);
    }

    /**
     * Depth-first walk: each asset is added with the given level and followed at once by its whole
     * subtree at level plus one, and only assets with a positive child count cause another query.
     * For example, a top asset A with two children yields A at level 0, then its two children at
     * level 1, then A's next sibling at level 0.
     */
    public List<Asset> getAssetList(long parentId, int level, boolean applyAssetDisplayFilter) {
        List<Asset> list = new ArrayList<>();
        // The filter flag is sent as the text true or false and is passed unchanged to every
        // deeper call.
        List<Asset> assets = query(ContentUris.withAppendedId(Uris.ASSET_LIST, parentId).buildUpon()
                .appendQueryParameter("use_asset_filter", Boolean.toString(applyAssetDisplayFilter)).build());
        for (Asset asset : assets) {
            asset.setLevel(level);
            list.add(asset);
            if (asset.getChildCount() > 0) {
                list.addAll(getAssetList(asset.getElementId(), level + 1, applyAssetDisplayFilter));
            }
        }
        return list;
    }
}
