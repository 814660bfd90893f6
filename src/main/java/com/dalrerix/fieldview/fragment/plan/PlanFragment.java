/*
 * Shows a tiled deep-zoom plan image for the current location, with overlays for location boundary
 * paths, task and form markers, and a draggable icon for a point being added. Location objects
 * posted on the bus drive onLocationChangeEvent, which decides whether to swap the plan image,
 * zoom to the location's bounds, or only reload markers and boundaries. Each load runs as a
 * cancellable async task. Its listener comes from a static factory holding the fragment through a
 * WeakReference, and it writes results into the shared overlays and redraws the view. Taps go to
 * the marker overlay first, then to a location lookup whose result is posted back on the bus with
 * onTap set. The drop point, the selected marker, the poi bundle and the view transformation
 * survive recreation through instance state.
 */
package com.dalrerix.fieldview.fragment.plan;

import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.ClipboardHandler;
import com.dalrerix.fieldview.database.MarkerHandler;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.fragment.POIListFragment;
import com.dalrerix.fieldview.fragment.form.FormAddActionPanelFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.fragment.task.TaskTabFragment;
import com.dalrerix.fieldview.interfaces.OnMarkerSelected;
import com.dalrerix.fieldview.loader.LocationBoundaryLoaderTask;
import com.dalrerix.fieldview.loader.LocationRectLoaderTask;
import com.dalrerix.fieldview.loader.LocationTapLoaderTask;
import com.dalrerix.fieldview.loader.MarkerLoaderTask;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.model.LocationWorkflowChangeEvent;
import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.model.PhotoFile;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.TransformationState;
import com.dalrerix.fieldview.model.event.OnPoiWorkflowChangeEvent;
import com.dalrerix.fieldview.plan.Crosshair;
import com.dalrerix.fieldview.plan.DraggablePoiOverlay;
import com.dalrerix.fieldview.plan.MarkersOverlay;
import com.dalrerix.fieldview.plan.PathColorPair;
import com.dalrerix.fieldview.plan.PathOverlay;
import com.dalrerix.fieldview.plan.PoiIcon;
import com.dalrerix.fieldview.plan.PoiItemizedOverlay;
import com.dalrerix.fieldview.util.AsyncUtil;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.CameraUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;
import com.dalrerix.fieldview.view.RotateControlView;
import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;
import com.dalrerix.fieldview.view.zellige.tile.TileUriLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plan screen hosted by LocationActivity, which it casts to and calls back into for detail panels,
 * form launch, snapshot mode and the current location; telemetry is supplied through
 * getTelemetryName and getTelemetryDimensions.
 */
public class PlanFragment extends Fragment implements TelemetryObservableLifecycle {

    /**
     * Instance-state keys. The drop point is stored as a PointF and rebuilt as an ImagePoint on
     * restore.
     */
    private static final String KEY_STATE_MARKER_DROP_POINT = "marker_drop_point";
    private static final String KEY_STATE_SELECTED_MARKER_TASK_ID = "selected_marker_task_id";
    private static final String KEY_STATE_TRANSFORMATION = "transformation";
    private static final String POI_BUNDLE_KEY = "poi_bundle_key";

    private View view;
    private View planContainer;
    private TextView planEmpty;
    private View crosshair;
    private PathOverlay locationPathOverlay;
    private PoiItemizedOverlay poiOverlay;
    private DraggablePoiOverlay draggablePoiOverlay;
    private MarkersOverlay markersOverlay;

    private TiledImageView tiledImageView;
    private Location currentLocation;
    /**
     * Degrees of rotation applied through postRotate since the last zoom to bounds. For example,
     * two clockwise clicks of 15 give 30, so a center click posts -30.
     */
    private double rotation;
    /**
     * True while a tap-started lookup is in flight, so the Location it posts does not reload the
     * image or re-zoom; cleared at the end of onLocationChangeEvent, or by the tap listener when
     * nothing was hit.
     */
    private boolean onTap;
    /**
     * Step used by the clockwise and anticlockwise buttons; negated for anticlockwise.
     */
    private int rotationStepDegrees = 15;
    /**
     * Describes the point being added, read with AddPoiFragment keys. While it is null, crosshair
     * drops are ignored.
     */
    private Bundle poiData;
    /**
     * Last rectangle reported by the view's viewport listener; null until the first report.
     * Marker, tap and amalgamated-list queries all use it.
     */
    private RectF viewport;

    /**
     * Drag angle reached so far in the current rotate drag, so each drag event applies only the
     * change since the previous one.
     */
    private double lastDragAngle;

    /**
     * Latest task of each kind. A new request cancels the previous one of its kind, and onDestroy
     * cancels all four.
     */
    private MarkerLoaderTask markerLoaderTask;
    private LocationTapLoaderTask locationTapLoaderTask;
    private LocationRectLoaderTask locationRectLoaderTask;
    /**
     * Set from setUserVisibleHint; the bus handlers for location and workflow changes return early
     * while it is false.
     */
    private boolean isVisibleToUser;
    /**
     * Transformation restored from instance state, waiting for the location bounds load; it is
     * applied or discarded once, by tryAndRestoreTransformationFor.
     */
    private TransformationState transformationState;
    /**
     * Image coordinates of the point being added; kept in step with the draggable overlay by
     * getMarkerDropPoint and saveMarkerDropPointState.
     */
    private ImagePoint markerDropPoint;
    private LocationBoundaryLoaderTask locationBoundaryLoaderTask;
    /**
     * Set by a breadcrumb event, so the next location event is treated as a new selection even
     * when the element id is unchanged; updateCurrentLocation clears it.
     */
    private boolean locationSelectedFromBreadcrumb;

    private OnLoadFinished<List<Marker>> onMarkersLoadedListener;
    private OnLoadFinished<RectF> onLocationRectLoadedListener;

    /**
     * Listeners are built once per instance by static factories. Each holds the fragment through a
     * WeakReference and dereferences it only when it fires.
     */
    private final TiledImageView.OnViewportChanged onViewportChangeListener = getViewportChangeListener(this);
    /**
     * At tap time this listener reaches the view through the fragment's field.
     */
    private final TiledImageView.OnUserInteraction onTapListener = getTileImageViewUserInteractionListener(this, tiledImageView);
    private OnLoadFinished<Location> onTappedLocationLoaded = getTappedLocationLoadedListener(this);

    private View.OnClickListener zoomInClickListener = getZoomInClickListener(this);
    private View.OnClickListener zoomOutClickListener = getZoomOutClickListener(this);

    private RotateControlView.RotateControlListener rotateControlListener = getRotateControlListener(this);

    /**
     * Plays the snapshot sample once its asynchronous load completes.
     */
    private SoundPool.OnLoadCompleteListener snapshotSoundLoadedListener = getSnapshotSoundLoadedListener();

    private OnMarkerSelected onMarkerSelectedListener = getMarkerSelectedListener(this);
    private View.OnDragListener crosshairDragListener = getCrosshairDragListener(this);

    /**
     * Content URI the tile loader reads plan tiles from.
     */
    public static final Uri TILE_URI = Uri.parse("content://com.dalrerix.fieldview/deepzoom/tile");
    /**
     * Queried with a location element id appended, giving a row with ProjectID, DeepZoomURI,
     * ElementImageID and DrawingOnDevice.
     */
    public static final Uri LOCATION_DEEPZOOM_URI = Uri.parse("content://com.dalrerix.fieldview.DataProvider/deepzoomUri");
    /**
     * Base for the layout URI: project id appended, plus the row's DeepZoomURI as the "uri" query
     * parameter.
     */
    public static final Uri DEEPZOOM_URI = Uri.parse("content://com.dalrerix.fieldview/deepzoom");

    /**
     * Returns null while the fragment is not attached to an activity, as getActivity does.
     */
    private LocationActivity getLocationActivity() {
        return ((LocationActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Overlays must exist before restoreState, because restoring writes into the markers
        // overlay and the draggable overlay.
        initOverlays();
        // Does nothing on first creation, when the bundle is null.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment with the telemetry helper, which reads the name and dimensions
        // below.
        TelemetryHelper.observeFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
        crosshair = null;
        planContainer = null;
        planEmpty = null;
        tiledImageView = null;
    }

    /**
     * Created once per fragment instance; resetOverlays attaches the same four objects to each new
     * plan image.
     */
    private void initOverlays() {
        poiOverlay = new PoiItemizedOverlay();
        draggablePoiOverlay = new DraggablePoiOverlay();
        locationPathOverlay = new PathOverlay();
        markersOverlay = new MarkersOverlay(getActivity(), onMarkerSelectedListener);
    }

    /**
     * restorePoiData runs before restoreMarkerDropPoint because showMarkerToBeAdded reads poiData
     * for the icon colour and form check.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restorePoiData(savedInstanceState);
            restoreMarkerDropPoint(savedInstanceState);
            restoreSelectedMarkerTaskId(savedInstanceState);
            restoreTransformationMatrix(savedInstanceState);
        }
    }

    private void restorePoiData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            poiData = savedInstanceState.getBundle(POI_BUNDLE_KEY);
        }
    }

    private void restoreMarkerDropPoint(Bundle savedInstanceState) {
        // A saved drop point redraws the pending icon right away, so an add in progress survives
        // recreation.
        PointF imagePoint = savedInstanceState.getParcelable(KEY_STATE_MARKER_DROP_POINT);
        if (imagePoint != null) {
            showMarkerToBeAdded(new ImagePoint(imagePoint.x, imagePoint.y));
        }
    }

    private void restoreSelectedMarkerTaskId(Bundle savedInstanceState) {
        String taskId = savedInstanceState.getString(KEY_STATE_SELECTED_MARKER_TASK_ID);
        if (!TextUtils.isEmpty(taskId)) {
            // Reselects the marker whose task id was saved, so the selection reappears once
            // markers load.
            markersOverlay.setSelectedMarkerTaskId(taskId);
        }
    }

    private void restoreTransformationMatrix(Bundle savedInstanceState) {
        TransformationState state = (TransformationState) savedInstanceState.getParcelable(KEY_STATE_TRANSFORMATION);
        // A state without a transformation is ignored, so the bounds listener zooms to the
        // location as usual.
        if (state != null && state.hasTransformation()) {
            this.transformationState = state;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The plan starts hidden, with the plan_no_image message, until
        // updatePlanDeepZoomImageForLocation finds an image.
        view = inflater.inflate(R.layout.fragment_plan, container, false);
        initView(view);
        initTiledImageView(view);
        initZoomControls(view);
        initRotateControls(view);
        setPlanVisible(false);
        return view;
    }

    private void initView(View view) {
        // The drag listener sits on the root view, so crosshair drag start and drop are received
        // over the whole fragment.
        view.setOnDragListener(crosshairDragListener);
        planContainer = view.findViewById(R.id.plan_container);
        planEmpty = (TextView) view.findViewById(R.id.plan_empty);
        crosshair = view.findViewById(R.id.crosshair);
    }

    private void initTiledImageView(View view) {
        tiledImageView = (TiledImageView) view.findViewById(R.id.plan_surface_view);
        // Gesture rotation is off; rotation only comes from the rotate control through postRotate.
        tiledImageView.setRotationEnabled(false);
        // Uses the application context for the tile loader.
        tiledImageView.setTileLoader(new TileUriLoader(getActivity().getApplicationContext(), TILE_URI));
        tiledImageView.addViewportListener(onViewportChangeListener);
        tiledImageView.addUserInteractionListener(onTapListener);

    }

    private static TiledImageView.OnViewportChanged getViewportChangeListener(PlanFragment planFragmentReference) {
        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new TiledImageView.OnViewportChanged() {
            @Override
            public void onChange(RectF viewport) {
                // Stores the new viewport first because loadMarkersForCurrentViewport passes the
                // viewport field to the marker query.
                planFragmentWeakReference.get().viewport = viewport;
                planFragmentWeakReference.get().loadMarkersForCurrentViewport();
            }
        };
    }

    private void loadMarkersForCurrentViewport() {
        loadMarkersForCurrentViewport(false);
    }

    /**
     * @param retainSelectedMarker true to reselect the currently selected marker once the markers
     *                             are reloaded, as on POI workflow changes; viewport changes pass false.
     */
    private void loadMarkersForCurrentViewport(boolean retainSelectedMarker) {
        // Returns early while detached, since the task needs getActivity.
        if (!isAdded()) {
            return;
        }
        // Cancels any earlier marker load before replacing the field, so a late result for an old
        // viewport does not overwrite the new one.
        AsyncUtil.cancelTaskIfRunning(markerLoaderTask);
        onMarkersLoadedListener = getMarkersLoadedListener(retainSelectedMarker, markersOverlay, this);
        markerLoaderTask = new MarkerLoaderTask(getActivity(), viewport, onMarkersLoadedListener);
        markerLoaderTask.execute();
    }

    /**
     * Replaces the overlay's markers, then, when asked, reads the overlay's selected marker and
     * reapplies its task id so the selection carries over to the reloaded set; redraws only if the
     * view still exists.
     */
    private static OnLoadFinished<List<Marker>> getMarkersLoadedListener(final boolean retainSelectedMarker, final MarkersOverlay markersOverlay, PlanFragment planFragmentReference) {
        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new OnLoadFinished<List<Marker>>() {
            @Override
            public void loaded(List<Marker> markers) {
                markersOverlay.setMarkers(markers);
                if (retainSelectedMarker) {
                    Marker selectedMarker = markersOverlay.getSelectedMarker();
                    if (selectedMarker != null) {
                        String taskId = selectedMarker.getTaskID();
                        if (taskId != null) {
                            markersOverlay.setSelectedMarkerTaskId(taskId);
                        }
                    }
                }
                if (planFragmentWeakReference.get().tiledImageView != null) {
                    planFragmentWeakReference.get().tiledImageView.invalidateImage();
                }
            }
        };
    }

    private static TiledImageView.OnUserInteraction getTileImageViewUserInteractionListener(PlanFragment planFragmentReference, final TiledImageView tiledImageView) {

        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new TiledImageView.OnUserInteraction() {
            @Override
            public void onTap(TiledImageView tiledImageView, PointF screenPoint) {
                // Taps are ignored while the activity is in snapshot mode or the fragment is
                // detached.
                LocationActivity locationActivity = planFragmentWeakReference.get().getLocationActivity();
                if (locationActivity == null || locationActivity.isTakingSnapshot) {
                    return;
                }
                ImagePoint imagePoint = new ImagePoint(screenPoint.x, screenPoint.y);
                // The marker overlay gets the tap first; only an unconsumed tap starts a location
                // lookup.
                if (!planFragmentWeakReference.get().tapConsumedByMarker(imagePoint)) {
                    planFragmentWeakReference.get().locationTapped(locationActivity, screenPoint);
                }
                // Redraws whether the tap hit a marker or not, since either path may change what
                // the overlays show.
                planFragmentWeakReference.get().tiledImageView.invalidateImage();
            }

            @Override
            public void onLongPress(TiledImageView tiledImageView, PointF point) {
            }

            @Override
            public void onDoubleTap(TiledImageView tiledImageView, PointF point) {
            }
        };
    }

    private boolean tapConsumedByMarker(ImagePoint tapPoint) {
        // False when the view is gone, so the tap falls through to the location lookup.
        return tiledImageView != null && markersOverlay.tap(tapPoint, tiledImageView);
    }

    private void locationTapped(Context context, PointF screenPoint) {
        if (!isAdded()) {
            return;
        }
        AsyncUtil.cancelTaskIfRunning(locationTapLoaderTask);
        // Set before the task starts, so the Location posted from its result is handled as
        // tap-originated.
        onTap = true;
        locationTapLoaderTask = new LocationTapLoaderTask(context, viewport, screenPoint, onTappedLocationLoaded);
        locationTapLoaderTask.execute();
    }

    /**
     * A hit loads the tapped location's boundary and posts it on the bus, which reaches
     * onLocationChangeEvent with onTap still true. A miss posts nothing, so onTap is cleared here
     * instead.
     */
    private static OnLoadFinished<Location> getTappedLocationLoadedListener(PlanFragment planFragmentReference) {
        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new OnLoadFinished<Location>() {
            @Override
            public void loaded(Location element) {
                if (element != null) {
                    planFragmentWeakReference.get().loadBoundaryForLocation(element);
                    planFragmentWeakReference.get().postLocationChangeEvent(element);
                } else {
                    planFragmentWeakReference.get().onTap = false;
                }
            }
        };
    }

    private void loadBoundaryForLocation(Location location) {
        if (!isAdded()) {
            return;
        }
        // Any earlier boundary load is cancelled before loading paths for this location's element
        // id.
        AsyncUtil.cancelTaskIfRunning(locationBoundaryLoaderTask);
        OnLoadFinished<List<PathColorPair>> onLocationBoundariesLoadedListener = getOnLocationBoundariesLoadedListener(location, locationPathOverlay, this);
        locationBoundaryLoaderTask = new LocationBoundaryLoaderTask(getActivity(), location.getElementId(), onLocationBoundariesLoadedListener);
        locationBoundaryLoaderTask.execute();
    }

    /**
     * Sets the paths even if the fragment is gone, since the overlay object is captured directly;
     * redraws only when both the fragment and its view still exist.
     */
    private static OnLoadFinished<List<PathColorPair>> getOnLocationBoundariesLoadedListener(Location location, final PathOverlay locationPathOverlay, PlanFragment planFragmentReference) {
        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new OnLoadFinished<List<PathColorPair>>() {
            @Override
            public void loaded(List<PathColorPair> paths) {
                locationPathOverlay.setPath(paths);
                PlanFragment planFragment = planFragmentWeakReference.get();
                if (planFragment == null) {
                    return;
                }
                TiledImageView tiledImageView = planFragment.tiledImageView;
                if (tiledImageView == null) {
                    return;
                }
                tiledImageView.invalidateImage();
            }
        };
    }

    private void postLocationChangeEvent(Location location) {
        // Every bus subscriber for Location receives it, including this fragment while it is
        // registered between onResume and onPause.
        BusProvider.getInstance().post(location);
    }

    private void initZoomControls(View view) {
        view.findViewById(R.id.zoom_in).setOnClickListener(zoomInClickListener);
        view.findViewById(R.id.zoom_out).setOnClickListener(zoomOutClickListener);
    }

    private static View.OnClickListener getZoomInClickListener(PlanFragment planFragmentReference) {

        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom steps are left to the view's image controller.
                planFragmentWeakReference.get().tiledImageView.getImageController().zoomIn();
            }
        };
    }

    private static View.OnClickListener getZoomOutClickListener(PlanFragment planFragmentReference) {

        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planFragmentWeakReference.get().tiledImageView.getImageController().zoomOut();
            }
        };
    }

    private void initRotateControls(View parent) {
        RotateControlView rotateControlView = (RotateControlView) parent.findViewById(R.id.rotate_control);
        // Button clicks and drags on the control all end in postRotate.
        rotateControlView.setRotateControlListener(rotateControlListener);
    }

    private static RotateControlView.RotateControlListener getRotateControlListener(final PlanFragment planFragmentReference) {


        return new RotateControlView.RotateControlListener() {


            // The weak reference is a field of the anonymous listener rather than a captured
            // local.
            private final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);

            @Override
            public void onStartRotateDrag(float x1, float y1, float x2, float y2) {
                // Resetting to 0 makes the first drag event apply its whole angle.
                planFragmentWeakReference.get().lastDragAngle = 0;
            }

            @Override
            public void onRotateDrag(float x1, float y1, float x2, float y2) {
                // The angle is measured from the drag's start point, so only the difference from
                // the last event is posted. Events at 10 then 25 degrees post 10 then 15, 25 in
                // total.
                double angle = planFragmentWeakReference.get().getRotateDragAngle(x1, y1, x2, y2);
                double deltaRotation = angle - planFragmentWeakReference.get().lastDragAngle;
                planFragmentWeakReference.get().postRotate((float) deltaRotation);
                planFragmentWeakReference.get().lastDragAngle = angle;
            }

            @Override
            public void onClockwiseClick() {
                planFragmentWeakReference.get().postRotate(planFragmentWeakReference.get().rotationStepDegrees);
            }

            @Override
            public void onAnticlockwiseClick() {
                planFragmentWeakReference.get().postRotate(-planFragmentWeakReference.get().rotationStepDegrees);
            }

            @Override
            public void onCenterClick() {
                // Posting minus the accumulated rotation brings the net rotation back to 0.
                planFragmentWeakReference.get().postRotate((float) -planFragmentWeakReference.get().rotation);
            }
        };
    }

    /**
     * Measures both points' angles around the view center and returns their difference. The center
     * uses integer division, so a width of 1081 gives x 540.
     */
    private double getRotateDragAngle(float x1, float y1, float x2, float y2) {
        double angle1 = RotateControlView.getAngle(tiledImageView.getWidth() / 2, tiledImageView.getHeight() / 2, x1, y1);
        double angle2 = RotateControlView.getAngle(tiledImageView.getWidth() / 2, tiledImageView.getHeight() / 2, x2, y2);
        return angle2 - angle1;
    }

    private void postRotate(float rotateDegrees) {
        // Rotates the view's matrix about its center, then redraws; the rotation counter tracks
        // the sum for the center button and for saved state.
        tiledImageView.getTransformationMatrix().postRotate(rotateDegrees, tiledImageView.getWidth() / 2, tiledImageView.getHeight() / 2);
        tiledImageView.invalidateImage();
        rotation += rotateDegrees;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // In snapshot mode every item is hidden except take and cancel snapshot.
        if (getLocationActivity().isTakingSnapshot) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            menu.findItem(R.id.action_take_snapshot).setVisible(true);
            menu.findItem(R.id.action_cancel_snapshot).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Works only while the activity reports the plan visible. It leaves snapshot mode and hides
     * the detail container before capturing. A null URI means no PhotoFile is posted, no sound
     * plays and no message is shown.
     */
    public void takeSnapshot() {
        if (getLocationActivity().isPlanVisible()) {
            getLocationActivity().isTakingSnapshot = false;
            getLocationActivity().showDetailContainer(false);
            Uri snapshotUri = getPlanSnapshot();
            if (snapshotUri != null) {
                PhotoFile photoFile = new PhotoFile(snapshotUri, false);
                BusProvider.getInstance().post(photoFile);
                playSnapshotSound();
            }
        } else {
            ToastUtil.show(getActivity(), R.string.plan_snapshot_error);
        }
    }

    private void playSnapshotSound() {
        // A pool with a single stream is made for each snapshot. Playback waits for the
        // load-complete listener because load is asynchronous.
        SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(snapshotSoundLoadedListener);
        soundPool.load(getActivity(), R.raw.snapshot, 1);
    }

    private static SoundPool.OnLoadCompleteListener getSnapshotSoundLoadedListener() {
        return new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the sample at full volume on both channels, priority 1, no loop, normal
                // rate.
                soundPool.play(sampleId, 1, 1, 1, 0, 1f);
            }
        };
    }

    /**
     * Reloads bounds and boundary for the activity's current location. The bounds listener applies
     * a matching saved transformation instead of zooming, if one is pending.
     */
    public void resetPlanZoom() {
        loadAndDisplayLocationBounds(getLocationActivity().getCurrentLocation().getElementId());
        loadBoundaryForLocation(getLocationActivity().getCurrentLocation());
        updateCurrentLocation(getLocationActivity().getCurrentLocation());
    }

    /**
     * Shows either the plan container or the empty-state text. Hiding also sets the default
     * plan_no_image message, so a caller wanting another message must set it afterwards.
     */
    private void setPlanVisible(boolean visible) {
        if (planContainer != null) {
            planContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (planEmpty != null) {
            planEmpty.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (!visible) {
            displayError(R.string.plan_no_image);
        }
    }

    private boolean isPlanContainerVisible() {
        return planContainer != null && planContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events are only handled while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onLocationWorkflowChangeEvent(LocationWorkflowChangeEvent event) {
        if (!isVisibleToUser) {
            return;
        }
        // Redraws the current location's boundary, since a workflow change can alter its paths.
        loadBoundaryForLocation(currentLocation);
    }

    @Subscribe
    public void onLocationChangeEvent(Location location) {
        // Events are ignored while hidden; setUserVisibleHint replays the current location when
        // the fragment becomes visible.
        if (!isVisibleToUser) return;

        if (!onTap) {
            // Tap-originated events keep the current image and view.
            updatePlanDeepZoomImageForLocation(location.getElementId());
        }

        // For a new location the view zooms to its bounds only when it was not tapped and the plan
        // is shown; a tapped location already had its boundary loaded by the tap listener.
        if (newLocationHasBeenSelected(location)) {
            if (!onTap && isPlanContainerVisible()) {
                loadAndDisplayLocationBounds(location.getElementId());
                loadBoundaryForLocation(location);
            }
            updateCurrentLocation(location);

        } else {
            // Same location: a newly applied filter refreshes markers and clears the selection and
            // pending add; otherwise markers simply reload. Either way the boundary is redrawn.
            if (newFilterHasBeenApplied()) {
                clearNewFilterFlag();
                refreshMarkersForCurrentViewport();
            } else {
                loadMarkersForCurrentViewport();
            }
            loadBoundaryForLocation(currentLocation);
        }

        // Always cleared, so only the event caused by the tap is treated as tap-originated.
        onTap = false;
    }

    /**
     * True when no location is recorded, the element id differs, or a breadcrumb selection is
     * pending.
     */
    private boolean newLocationHasBeenSelected(Location location) {
        return currentLocation == null
                || currentLocation.getElementId() != location.getElementId()
                || locationSelectedFromBreadcrumb;
    }

    private boolean newFilterHasBeenApplied() {
        return P2D2.isNewFilterApplied();
    }

    private void clearNewFilterFlag() {
        P2D2.setNewFilterApplied(false);
    }

    /**
     * Switches the plan image to the one stored for this location's element.
     */
    private void updatePlanDeepZoomImageForLocation(long elementID) {
        // For example, element id 42 queries LOCATION_DEEPZOOM_URI/42.
        Uri uri = ContentUris.withAppendedId(LOCATION_DEEPZOOM_URI, elementID);
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            long projectID = cursor.getLong(cursor.getColumnIndexOrThrow("ProjectID"));
            String deepZoomUriStr = cursor.getString(cursor.getColumnIndexOrThrow("DeepZoomURI"));
            int elementImageId = cursor.getInt(cursor.getColumnIndexOrThrow("ElementImageID"));
            boolean drawingOnDevice = cursor.getInt(cursor.getColumnIndexOrThrow("DrawingOnDevice")) > 0;

            Uri deepZoomUri = ContentUris.withAppendedId(DEEPZOOM_URI, projectID);
            // Gives DEEPZOOM_URI/<projectID>?uri=<DeepZoomURI>, which both the existence check and
            // the view's layout use.
            deepZoomUri = deepZoomUri.buildUpon().appendQueryParameter("uri", deepZoomUriStr).build();

            // DrawingOnDevice of zero shows the suppressed message without checking for files.
            if (!drawingOnDevice) {
                onDeepZoomNotFoundError(DeepZoomMissingError.SUPPRESSED);
            } else if (deepZoomFolderExists(deepZoomUri)) {
                setCurrentDeepZoom(elementImageId, deepZoomUri);
            } else {
                onDeepZoomNotFoundError(DeepZoomMissingError.NOT_FOUND);
            }
        } else {
            // With no row, the plan is hidden and the current element image id is reset to 0, so
            // the next image found counts as a change in setCurrentDeepZoom.
            setPlanVisible(false);
            P2D2.setCurrentElementImageID(0);
        }
        cursor.close();
    }

    /**
     * Opens and closes a stream only to test the URI. An IOException, including file-not-found,
     * gives false.
     */
    private boolean deepZoomFolderExists(Uri deepZoomUri) {
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(deepZoomUri);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Just by virtue of us being able to use the Uri, the directory exists.
        return true;
    }

    /**
     * setPlanVisible runs before displayError so its default plan_no_image text is replaced by the
     * specific message. Resetting the image id forces a reload when an image appears later.
     */
    private void onDeepZoomNotFoundError(DeepZoomMissingError error) {
        int messageResourceId = error == DeepZoomMissingError.SUPPRESSED
                ? R.string.plan_deepzoom_suppressed
                : R.string.plan_deepzoom_not_found;
        setPlanVisible(false);
        displayError(messageResourceId);
        P2D2.setCurrentElementImageID(0);
    }

    @Override
    public Map<String, String> getTelemetryDimensions() {
        return new HashMap<>();
    }

    /**
     * The two reasons the plan can be missing, each with its own message.
     */
    private enum DeepZoomMissingError {
        NOT_FOUND,
        SUPPRESSED,
    }

    /**
     * The layout and overlays are reloaded only when the element image id changes, so moving
     * between locations that share image 7 keeps the loaded tiles and current view. The plan is
     * shown either way.
     */
    private void setCurrentDeepZoom(int elementImageID, Uri deepZoomUri) {
        if (elementImageID != P2D2.getCurrentElementImageID()) {
            tiledImageView.setLayoutUri(deepZoomUri);
            resetOverlays();
            P2D2.setCurrentElementImageID(elementImageID);
        }
        setPlanVisible(true);
    }

    private void loadAndDisplayLocationBounds(long elementId) {
        if (!isAdded()) {
            return;
        }
        // Any earlier bounds load is cancelled before loading bounds for this element id.
        AsyncUtil.cancelTaskIfRunning(locationRectLoaderTask);
        onLocationRectLoadedListener = getLocationRectLoadedListener(elementId, this);
        locationRectLoaderTask = new LocationRectLoaderTask(getActivity(), elementId, onLocationRectLoadedListener);
        locationRectLoaderTask.execute();
    }

    /**
     * Returns early if the fragment is detached or the view or its controller is gone. An empty
     * rectangle falls back to the full image bounds when a pyramid is loaded. A pending saved
     * transformation for this element wins over zooming.
     */
    private static OnLoadFinished<RectF> getLocationRectLoadedListener(final long elementId, final PlanFragment planFragmentReference) {
        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new OnLoadFinished<RectF>() {
            @Override
            public void loaded(RectF bounds) {

                if (!planFragmentWeakReference.get().isAdded() || planFragmentWeakReference.get().tiledImageView == null || planFragmentWeakReference.get().tiledImageView.getImageController() == null) {
                    return;
                }

                if (planFragmentWeakReference.get().locationRectEmptyButPlanHasImage(bounds)) {
                    bounds = planFragmentWeakReference.get().tiledImageView.getPyramid().getFullImageBounds();
                }

                if (!planFragmentWeakReference.get().tryAndRestoreTransformationFor(elementId)) {
                    planFragmentWeakReference.get().zoomToLocationBounds(bounds);
                }
            }
        };

    }

    private boolean locationRectEmptyButPlanHasImage(RectF bounds) {
        // Empty bounds with no pyramid are left empty, and zoomToLocationBounds then skips
        // zooming.
        return bounds.isEmpty() && tiledImageView.getPyramid() != null;
    }

    /**
     * Zooms only when the plan is shown, the bounds are non-empty and the view is valid with a
     * viewport; otherwise the current view is left as it is.
     */
    private void zoomToLocationBounds(RectF bounds) {
        if (planContainer != null
                && planContainer.getVisibility() == View.VISIBLE
                && !bounds.isEmpty()
                && tiledImageView != null
                && tiledImageView.isValid()
                && tiledImageView.getViewport() != null) {
            tiledImageView.getImageController().zoomToSpan(bounds);
            rotation = 0;
        }
    }

    /**
     * Returns true when the caller should skip zooming to the bounds. A state for another element
     * is discarded, so it can never apply to a later location.
     */
    private boolean tryAndRestoreTransformationFor(long elementId) {
        if (transformationState == null) {
            return false;
        }

        // No element id yet: keep the saved state and skip zooming to the bounds.
        if (elementId == 0) {
            return true;
        }

        // Transformation state has correct element id.
        if (transformationState.elementId == elementId) {
            restoreTransformation();
            return true;
        }

        transformationState = null;
        return false;
    }

    private void restoreTransformation() {
        // An invalid or missing view discards the state rather than keeping it for later.
        if (tiledImageView == null || !tiledImageView.isValid()) {
            transformationState = null;
            return;
        }
        tiledImageView.setTransformationMatrix(transformationState.getTransformation());
        tiledImageView.invalidateImage();
        // The listener is called by hand so the viewport field and the markers follow the restored
        // matrix.
        onViewportChangeListener.onChange(tiledImageView.getViewport());
        rotation = transformationState.rotation;
        transformationState = null;
    }

    /**
     * Clearing first keeps repeated image changes from stacking duplicate overlays; the same four
     * objects are added back in a fixed order.
     */
    private void resetOverlays() {
        tiledImageView.getOverlays().clear();
        tiledImageView.getOverlays().add(locationPathOverlay);
        tiledImageView.getOverlays().add(markersOverlay);
        tiledImageView.getOverlays().add(poiOverlay);
        tiledImageView.getOverlays().add(draggablePoiOverlay);
    }

    private static OnMarkerSelected getMarkerSelectedListener(final PlanFragment planFragmentReference) {

        final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);
        return new OnMarkerSelected() {
            @Override
            public void onSelected(Marker marker, ImagePoint tapPoint) {
                // A marker covering more than one POI opens a list; a single one opens its task or
                // form.
                if (planFragmentWeakReference.get().isAmalgamated(marker)) {
                    planFragmentWeakReference.get().onAmalgamatedMarkerSelected(marker, tapPoint);
                } else {
                    planFragmentWeakReference.get().onMarkerSelected(marker);
                }
            }

            @Override
            public void onDeselect(Marker marker, ImagePoint tapPoint) {
                planFragmentWeakReference.get().onMarkerDeselected();
            }
        };
    }

    private boolean isAmalgamated(Marker marker) {
        return marker.hasMoreThenOnePOI();
    }

    private void onAmalgamatedMarkerSelected(Marker marker, ImagePoint tapPoint) {
        // The list URI is built from the current viewport and tap point; a null URI shows nothing.
        Uri poiListUri = MarkerHandler.buildAmalgamatedMarkerPoiListUri(viewport, tapPoint);
        if (poiListUri != null) {
            display(POIListFragment.getInstance(poiListUri));
        }
    }

    private void onMarkerSelected(Marker marker) {
        if (marker.isTask()) {
            onTaskMarkerSelected(marker);
        } else {
            onFormMarkerSelected(marker);
        }
    }

    private void onTaskMarkerSelected(Marker marker) {
        display(TaskDetailsFragment.getInstance(marker.getTaskID()));
    }

    private void onFormMarkerSelected(Marker marker) {
        // Clears the selection before launching the form activity, with a stack item marked PLAN
        // that carries the current element id as a string.
        clearSelectedMarker();
        final String taskId = marker.getTaskID();
        final FormStackItem formStackItem = getFormStackItem(taskId);
        getLocationActivity().startFormActivity(taskId, formStackItem);
    }

    private FormStackItem getFormStackItem(String taskId) {
        return new FormStackItem(taskId, FormStackItem.Origin.PLAN, String.valueOf(P2D2.getCurrentElementID()));
    }

    private void display(Fragment fragment) {
        // Shows the container and clears its back stack before adding the fragment, so it replaces
        // whatever detail was shown.
        getLocationActivity().showDetailContainer();
        getLocationActivity().clearFragmentBackStack();
        getLocationActivity().displayFragmentInDetailContainer(fragment);
    }

    private void onMarkerDeselected() {
        getLocationActivity().hideDetailContainer();
    }

    @Subscribe
    public void onPoiUpdate(PointOfInterest pointOfInterest) {
        // A changed POI clears the selection and any pending add along with reloading markers.
        refreshMarkersForCurrentViewport();
    }

    @Subscribe
    public void onPoiWorkflowChangeEvent(OnPoiWorkflowChangeEvent event) {
        // Reloads while keeping the selected marker, through the retain path of the markers
        // listener.
        loadMarkersForCurrentViewport(true);
    }

    /**
     * Reloads markers, then clears the selection and the pending add state.
     */
    public void refreshMarkersForCurrentViewport() {
        loadMarkersForCurrentViewport();
        clearSelectedMarker();
        clearPoiOverlay();
    }

    public void clearSelectedMarker() {
        if (markersOverlay != null) {
            markersOverlay.clearSelectedMarker();
        }
    }

    /**
     * Forgets the drop point, the pending icon and any cut highlight; each overlay is
     * null-checked.
     */
    public void clearPoiOverlay() {
        markerDropPoint = null;
        if (poiOverlay != null) {
            poiOverlay.clear();
        }
        if (draggablePoiOverlay != null) {
            draggablePoiOverlay.clearPoiIcon();
        }
        if (markersOverlay != null) {
            markersOverlay.clearCutMarkerTaskId();
        }
    }

    public void clearSelectedTaskMarker() {
        if (markersOverlay != null) {
            markersOverlay.clearSelectedMarker(false);
        }
    }

    public void clearPendingCutMarker() {
        markersOverlay.clearCutMarkerTaskId();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before replaying the current location, since onLocationChangeEvent
        // returns early while it is false.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onLocationChangeEvent(getLocationActivity().getCurrentLocation());
        }
        if (view != null) {
            // The root view is hidden with the hint; it is null before onCreateView and after
            // onDestroyView.
            view.setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all four loaders and resets the current element image id to 0, so a later plan
        // instance reloads its layout.
        AsyncUtil.cancelTaskIfRunning(markerLoaderTask, locationTapLoaderTask, locationRectLoaderTask, locationBoundaryLoaderTask);
        P2D2.setCurrentElementImageID(0);
    }

    /**
     * Places the new point at the viewport's center in image coordinates, without a drag. poiData
     * must be set first because handleMarkerDrop reads it.
     */
    public void initiateAdd(Bundle bundle) {
        poiData = bundle;
        handleMarkerDrop(tiledImageView.getImagePointFromPixels(tiledImageView.getViewportSize().centerX(), tiledImageView.getViewportSize().centerY()));
    }

    private void hideDetailContainer() {
        getLocationActivity().hideDetailContainer();
    }

    private void showCrosshair() {
        crosshair.setVisibility(View.VISIBLE);
    }

    private void startDrag() {
        // Starts a drag with empty clip data and a shadow of the crosshair, hiding the real
        // crosshair while it moves.
        ClipData clipData = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(crosshair);
        crosshair.startDrag(clipData, shadowBuilder, null, 0);
        crosshair.setVisibility(View.INVISIBLE);
    }

    private static View.OnDragListener getCrosshairDragListener(final PlanFragment planFragmentReference) {

        return new View.OnDragListener() {

            final WeakReference<PlanFragment> planFragmentWeakReference = new WeakReference<PlanFragment>(planFragmentReference);

            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        planFragmentWeakReference.get().onCrosshairDragStarted();
                        break;
                    case DragEvent.ACTION_DROP:
                        planFragmentWeakReference.get().onCrosshairDropped(dragEvent);
                        break;
                }
                // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
                // receiving the drag through to ACTION_DROP.
                return true;
            }
        };
    }

    private void onCrosshairDropped(DragEvent dragEvent) {
        // Drops outside the image show a toast instead of placing the point.
        if (poiData != null) {
            ImagePoint markerPoint = getImagePointFromDragEvent(dragEvent);
            if (markerPointIsWithinImageBounds(markerPoint)) {
                handleMarkerDrop(markerPoint);
            } else {
                showMarkerOutOfBoundsMessage();
            }
        }
    }

    private void onCrosshairDragStarted() {
        // When a cut clipboard item is being placed, its original marker is highlighted while the
        // drag is under way.
        if (poiData != null && poiData.getInt(AddPoiFragment.KEY_PARENT_POSITION, -1) == AddPoiFragment.POSITION_CLIPBOARD) {
            long clipboardItemId = poiData.getLong(AddPoiFragment.KEY_CLIPBOARD_ID);
            ClipboardHandler clipboardHandler = new ClipboardHandler(getActivity());
            ClipboardItem clipboardItem = clipboardHandler.get(clipboardItemId);
            if (clipboardItem.isCut()) {
                highlightMarkerToBeCut(clipboardItem);
            }
        }
    }

    private ImagePoint getImagePointFromDragEvent(DragEvent dragEvent) {
        // The drop coordinates go through Crosshair to get the target pixel, which is then mapped
        // to image coordinates.
        Crosshair crosshair = new Crosshair(getActivity(), dragEvent.getX(), dragEvent.getY());
        return tiledImageView.getImagePointFromPixels(crosshair.getTargetX(), crosshair.getTargetY());
    }

    /**
     * Checks the point against 0 and the full image's right and bottom edges, inclusive. For
     * bounds right 2000 and bottom 1500, (2000, 1500) passes and (-1, 10) fails.
     */
    private boolean markerPointIsWithinImageBounds(ImagePoint markerPoint) {
        float x = markerPoint.getX();
        float y = markerPoint.getY();
        RectF bounds = tiledImageView.getPyramid().getFullImageBounds();
        return x >= 0 && y >= 0 && x <= bounds.right && y <= bounds.bottom;
    }

    private void showMarkerOutOfBoundsMessage() {
        ToastUtil.show(getActivity(), R.string.plan_marker_out_of_bounds);
    }

    private void handleMarkerDrop(ImagePoint markerPoint) {
        // The position defaults to -1 when missing; it and any value other than the three cases do
        // nothing.
        int parentPosition = poiData.getInt(AddPoiFragment.KEY_PARENT_POSITION, -1);
        // 0: task, 1: form, 3: clipboard item
        switch (parentPosition) {
            case AddPoiFragment.POSITION_TASK:
                onTaskMarkerDrop(markerPoint);
                break;
            case AddPoiFragment.POSITION_FORM:
                onFormMarkerDrop(markerPoint);
                break;
            case AddPoiFragment.POSITION_CLIPBOARD:
                onClipboardMarkerDrop(markerPoint);
                break;
        }
    }

    private boolean poiTypeIsClipboard() {
        return poiData.getInt(AddPoiFragment.KEY_PARENT_POSITION, -1) == AddPoiFragment.POSITION_CLIPBOARD;
    }

    /**
     * A point counts as a form if the parent position is form, or if the clipboard item named in
     * the bundle has a task id with the form prefix. A missing id key reads as 0.
     */
    private boolean poiTypeIsForm() {
        boolean poiTypeFormFromParentPosition = poiData.getInt(AddPoiFragment.KEY_PARENT_POSITION, -1) == AddPoiFragment.POSITION_FORM;
        long poiClipboardItemID = poiData.getLong(AddPoiFragment.KEY_CLIPBOARD_ID);
        ClipboardHandler clipboardHandler = new ClipboardHandler(getActivity());
        ClipboardItem item = clipboardHandler.get(poiClipboardItemID);
        boolean poiTypeFormFromClipboardID = item != null && item.getTaskId() != null && item.getTaskId().startsWith(PointOfInterest.FORM_ID_PREFIX);
        return poiTypeFormFromParentPosition || poiTypeFormFromClipboardID;
    }

    private void onTaskMarkerDrop(ImagePoint markerPoint) {
        showMarkerToBeAdded(markerPoint);
        showAddTaskFragment();
    }

    private void showMarkerToBeAdded(ImagePoint markerPoint) {
        // The remembered point and the overlay icon are set together; the form check picks the
        // square marker bitmap, and the colour comes from the bundle's workflow colour.
        markerDropPoint = markerPoint;
        PoiIcon icon = createPoiOverlayIcon(markerDropPoint);
        draggablePoiOverlay.setPoiIcon(icon);
    }

    private PoiIcon createPoiOverlayIcon(ImagePoint point) {
        Bitmap icon = getMarker();
        String colour = poiData.getString(AddPoiFragment.KEY_WORKFLOW_COLOUR);
        return new PoiIcon(icon, point, colour);
    }

    private Bitmap getMarker() {
        return poiTypeIsForm()
                ? BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_square_selected)
                : BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_selected);
    }

    private void showAddTaskFragment() {
        // The task type id comes from the bundle; a missing key reads as 0.
        TaskTabFragment taskTabFragment = TaskTabFragment.newInstance(poiData.getInt(AddPoiFragment.KEY_TASK_TYPE_ID));
        getLocationActivity().displayFragmentInDetailContainer(taskTabFragment);
    }

    private void onFormMarkerDrop(ImagePoint markerPoint) {
        showMarkerToBeAdded(markerPoint);
        showAddFormFragment();
    }

    private void showAddFormFragment() {
        FormAddActionPanelFragment fragment = FormAddActionPanelFragment.newInstance(poiData);
        getLocationActivity().displayFragmentInDetailContainer(fragment);
    }

    /**
     * A task-prefixed clipboard item opens its task details and marks the point. A form-prefixed
     * one follows the form drop path. An item with neither prefix does nothing.
     */
    private void onClipboardMarkerDrop(ImagePoint markerPoint) {
        long clipboardItemId = poiData.getLong(AddPoiFragment.KEY_CLIPBOARD_ID);
        ClipboardHandler clipboardHandler = new ClipboardHandler(getActivity());
        ClipboardItem clipboardItem = clipboardHandler.get(clipboardItemId);
        if (clipboardItem.getTaskId().startsWith(PointOfInterest.TASK_ID_PREFIX)) {
            showClipboardTaskFragment(clipboardItem);
            showMarkerToBeAdded(markerPoint);
        } else if (clipboardItem.getTaskId().startsWith(PointOfInterest.FORM_ID_PREFIX)) {
            onFormMarkerDrop(markerPoint);
        }
    }

    private void showClipboardTaskFragment(ClipboardItem item) {
        TaskDetailsFragment taskDetailsFragment = TaskDetailsFragment.getClipboardTaskInstance(item);
        getLocationActivity().displayFragmentInDetailContainer(taskDetailsFragment);
    }

    private void highlightMarkerToBeCut(ClipboardItem clipboardItem) {
        markersOverlay.setCutMarkerTaskId(clipboardItem.getTaskId());
    }

    public void highlightSelectedTask(String taskID) {
        markersOverlay.setSelectedMarkerTaskId(taskID);
    }

    /**
     * Prefers the overlay's drop point, which reflects any dragging of the icon, and caches it;
     * otherwise returns the last point set.
     */
    public ImagePoint getMarkerDropPoint() {
        ImagePoint draggablePoiOverlayDropPoint = draggablePoiOverlay.getDropPoint();
        if (draggablePoiOverlayDropPoint != null) {
            markerDropPoint = draggablePoiOverlayDropPoint;
        }
        return markerDropPoint;
    }

    /**
     * Writes the view's snapshot to a temp image file; null when the write fails.
     */
    public Uri getPlanSnapshot() {
        Bitmap snapshot = tiledImageView.getSnapshot();
        File snapshotFile = CameraUtils.createTempImageFile("snap");
        return BitmapUtils.bitmapToFile(snapshot, snapshotFile) ? Uri.fromFile(snapshotFile) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveMarkerDropPointState(outState);
        saveSelectedMarkerState(outState);
        saveTransformationState(outState);
        savePoiDataState(outState);
    }

    private void savePoiDataState(Bundle outState) {
        if (poiData != null) {
            outState.putBundle(POI_BUNDLE_KEY, poiData);
        }
    }

    private void saveMarkerDropPointState(Bundle outState) {
        // Reads the overlay's point into the field, so a null there also clears the field before
        // saving.
        markerDropPoint = draggablePoiOverlay.getDropPoint();
        if (markerDropPoint != null) {
            outState.putParcelable(KEY_STATE_MARKER_DROP_POINT, markerDropPoint.toPointF());
        }
    }

    private void saveSelectedMarkerState(Bundle outState) {
        if (markersOverlay != null) {
            Marker selectedMarker = markersOverlay.getSelectedMarker();
            if (isSelected(selectedMarker)) {
                outState.putString(KEY_STATE_SELECTED_MARKER_TASK_ID, selectedMarker.getTaskID());
            }
        }
    }

    /**
     * Only a marker that is selected and has a non-empty task id is saved.
     */
    private boolean isSelected(Marker selectedMarker) {
        return selectedMarker != null && selectedMarker.isSelected() && !TextUtils.isEmpty(selectedMarker.getTaskID());
    }

    private void saveTransformationState(Bundle outState) {
        // The nine matrix values, rotation and element id are saved together, so the state is
        // applied only to the same location.
        if (shouldSaveTransformationState()) {
            TransformationState state = new TransformationState();
            state.elementId = currentLocation.getElementId();
            state.transformationValues = getTransformationValues();
            state.rotation = rotation;
            outState.putParcelable(KEY_STATE_TRANSFORMATION, state);
        }

    }

    private boolean shouldSaveTransformationState() {
        return isPlanContainerVisible()
                && (tiledImageView != null)
                && (tiledImageView.getTransformationMatrix() != null)
                && (currentLocation != null);
    }

    /**
     * Matrix.getValues fills a 3x3 matrix as nine floats in row order; an empty array is returned
     * when there is no view.
     */
    private float[] getTransformationValues() {
        if (tiledImageView == null) {
            return new float[0];
        } else {
            Matrix matrix = tiledImageView.getTransformationMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            return values;
        }
    }

    /**
     * Does nothing once the view is gone.
     */
    private void displayError(int errorMessageResourceId) {
        if (planEmpty != null) {
            planEmpty.setText(errorMessageResourceId);
        }
    }

    private void updateCurrentLocation(Location location) {
        this.currentLocation = location;
        // Clearing the breadcrumb flag here limits it to one location event.
        locationSelectedFromBreadcrumb = false;
    }

    @Override
    public String getTelemetryName() {
        return "PlanFragment";
    }

    public RectF getViewport() {
        return viewport;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Subscribe
    public void onLocationWithDepthEvent(LocationWithDepth breadcrumbEvent) {
        // Only breadcrumb selections made while the plan is visible force the next location event
        // to count as new.
        if (isVisibleToUser) {
            locationSelectedFromBreadcrumb = true;
        }
    }

}
