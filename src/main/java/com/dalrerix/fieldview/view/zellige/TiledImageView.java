package com.dalrerix.fieldview.view.zellige;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalrerix.fieldview.interfaces.Draggable;
import com.dalrerix.fieldview.view.zellige.cache.AsyncTileCache;
import com.dalrerix.fieldview.view.zellige.cache.CacheUtil;
import com.dalrerix.fieldview.view.zellige.deepzoom.DeepZoomLayout;
import com.dalrerix.fieldview.view.zellige.deepzoom.DeepZoomSchema;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImageController;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;
import com.dalrerix.fieldview.view.zellige.deepzoom.Pyramid;
import com.dalrerix.fieldview.view.zellige.io.UriInputStream;
import com.dalrerix.fieldview.view.zellige.tile.Tile;
import com.dalrerix.fieldview.view.zellige.tile.TileLayout;
import com.dalrerix.fieldview.view.zellige.tile.TileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Deep-zoom view of one plan image. The transformation matrix maps image pixels to view pixels;
 * the view pans and zooms it with gestures, draws the pyramid tiles of the level that suits the
 * current scale and then the overlays, all on a canvas that carries the matrix, so overlays draw
 * in image coordinates. Points handed to listeners and returned by getImagePointFromPixels are in
 * image coordinates.
 */
public class TiledImageView extends View {

    private static final String TAG = "TiledImageView";

    /**
     * Schema namespaces tried in turn when reading a descriptor; "" matches one without namespace.
     */
    private static final String[] SCHEMAS = {DeepZoomSchema.NAMESPACE, DeepZoomSchema.DZI_NAMESPACE, ""};

    /**
     * The tile cache never gets less than 8 MiB, even when CacheUtil offers a smaller share or
     * cannot be asked.
     */
    private static final float TILE_CACHE_FRACTION = 0.25f;
    private static final int MIN_TILE_CACHE_BYTES = 8 * 1024 * 1024;
    private static final int TILE_LOADER_THREADS = 2;
    /**
     * Colour of the one-pixel placeholder that is stretched over a tile's cell while the tile
     * loads.
     */
    private static final int LOADING_TILE_COLOUR = 0xFFE0E0E0;

    /**
     * Zoom limits: at most 8 view pixels per image pixel, and no smaller than half the fitted
     * size.
     */
    private static final float MAX_SCALE = 8f;
    private static final float MIN_FIT_FRACTION = 0.5f;
    /**
     * A double tap doubles the scale, still held within the zoom limits.
     */
    private static final float DOUBLE_TAP_ZOOM_FACTOR = 2f;

    public interface OnViewportChanged {
        /**
         * @param viewport the visible part of the image, in image coordinates.
         */
        void onChange(RectF viewport);
    }

    public interface OnUserInteraction {
        void onTap(TiledImageView tiledImageView, PointF imagePoint);

        void onLongPress(TiledImageView tiledImageView, PointF imagePoint);

        void onDoubleTap(TiledImageView tiledImageView, PointF imagePoint);
    }

    private final Matrix transformationMatrix = new Matrix();
    /**
     * Copy-on-write lists let overlays and listeners be added while a draw or dispatch is
     * iterating; each loop sees a snapshot.
     */
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final List<OnViewportChanged> viewportListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserInteraction> userInteractionListeners = new CopyOnWriteArrayList<>();
    private final ImageController imageController;
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Bitmap loadingBitmap;
    private final AsyncTileCache tileCache;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    /**
     * Both are read from the loader threads and cleared or replaced on the UI thread.
     */
    private volatile ExecutorService tileExecutor;
    private volatile TileLoader tileLoader;
    private TileLayout tileLayout;
    private Pyramid pyramid;

    private boolean rotationEnabled = true;
    private boolean fitPending;
    private boolean viewportChangedByGesture;
    private Draggable draggingOverlay;
    private float lastRotationAngle = Float.NaN;

    public TiledImageView(Context context) {
        this(context, null);
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageController = new ImageController(this);

        // One pixel is enough, because drawBitmap stretches it over the tile's whole cell.
        loadingBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        loadingBitmap.eraseColor(LOADING_TILE_COLOUR);

        int cacheSize = MIN_TILE_CACHE_BYTES;
        try {
            cacheSize = Math.max(MIN_TILE_CACHE_BYTES, CacheUtil.getMaxMemoryCacheSize(context, TILE_CACHE_FRACTION));
        } catch (RuntimeException e) {
            Log.w(TAG, "Memory class unavailable, using the minimum tile cache", e);
        }
        // tileExecutorFacade and safeTileLoader are field initialisers, which have already run
        // when the constructor body starts, so they are set here.
        tileCache = new AsyncTileCache.Builder()
                .setMaxSize(cacheSize)
                .setExecutor(tileExecutorFacade)
                .setWrapped(safeTileLoader)
                .setLoadingBitmap(loadingBitmap)
                .build();

        gestureDetector = new GestureDetector(context, gestureListener);
        // Taps and double taps only reach the listener when it is also registered as the
        // double-tap listener.
        gestureDetector.setOnDoubleTapListener(gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
    }

    // region Setup

    public void setTileLoader(TileLoader tileLoader) {
        this.tileLoader = tileLoader;
        // Cached tiles came from the old loader and would keep showing otherwise.
        tileCache.evictAll();
        invalidateImage();
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    /**
     * Reads the Deep Zoom descriptor at the given URI and shows that image, fitted to the view.
     * The URI's last path segment is the project id and its "uri" parameter the deep zoom path
     * that each tile request carries. An unreadable descriptor leaves the view without an image.
     */
    public void setLayoutUri(Uri deepZoomUri) {
        // The descriptor is read synchronously, on the calling thread.
        TileLayout layout = readLayout(deepZoomUri);
        // Tiles of the previous image must not be drawn in place of the new one.
        tileCache.evictAll();
        if (layout == null) {
            tileLayout = null;
            pyramid = null;
        } else {
            tileLayout = layout;
            pyramid = new Pyramid(getProjectId(deepZoomUri),
                    deepZoomUri.getQueryParameter(DeepZoomLayout.URI_PARAMETER), layout);
            // Fitting waits for the view size when the view is not laid out yet; onSizeChanged
            // does it then.
            fitPending = true;
            fitImageIfPossible();
        }
        invalidateImage();
    }

    private TileLayout readLayout(Uri deepZoomUri) {
        // Each schema gets a fresh stream, because a failed parse has already consumed the last
        // one.
        for (String schema : SCHEMAS) {
            InputStream stream = null;
            try {
                stream = new UriInputStream(getContext(), deepZoomUri);
                TileLayout layout = DeepZoomLayout.from(stream, schema);
                // A descriptor that parses but has no width, height or tile size counts as unread,
                // and the next schema is tried.
                if (layout.getWidth() > 0 && layout.getHeight() > 0 && layout.getTileSize() > 0) {
                    return layout;
                }
            } catch (IOException | SAXException | RuntimeException e) {
                Log.d(TAG, "Descriptor " + deepZoomUri + " not read with schema '" + schema + "'", e);
            } catch (LinkageError e) {
                Log.d(TAG, "No SAX parser to read " + deepZoomUri, e);
                // Without a SAX parser the other schemas would fail the same way.
                break;
            } finally {
                closeQuietly(stream);
            }
        }
        // The SAX parser behind android.util.Xml is native; where it is missing (a JVM host) the
        // pull parser reads the descriptor instead.
        return readLayoutWithPullParser(deepZoomUri);
    }

    /**
     * Reads the same Image and Size attributes as DeepZoomLayout.from, whatever the namespace.
     */
    private TileLayout readLayoutWithPullParser(Uri deepZoomUri) {
        InputStream stream = null;
        try {
            stream = new UriInputStream(getContext(), deepZoomUri);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            DeepZoomLayout layout = new DeepZoomLayout();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (DeepZoomSchema.IMAGE_TAG.equals(parser.getName())) {
                    // A missing or non-numeric attribute makes parseInt throw, and the descriptor
                    // counts as unread.
                    layout.setTileSize(Integer.parseInt(parser.getAttributeValue(null, DeepZoomSchema.TILE_SIZE_ATTR)));
                    layout.setOverlap(Integer.parseInt(parser.getAttributeValue(null, DeepZoomSchema.OVERLAP_ATTR)));
                    layout.setFormat(parser.getAttributeValue(null, DeepZoomSchema.FORMAT_ATTR));
                    layout.setServerFormat(parser.getAttributeValue(null, DeepZoomSchema.SERVER_FORMAT_ATTR));
                } else if (DeepZoomSchema.SIZE_TAG.equals(parser.getName())) {
                    layout.setWidth(Integer.parseInt(parser.getAttributeValue(null, DeepZoomSchema.WIDTH_ATTR)));
                    layout.setHeight(Integer.parseInt(parser.getAttributeValue(null, DeepZoomSchema.HEIGHT_ATTR)));
                }
            }
            if (layout.getWidth() > 0 && layout.getHeight() > 0 && layout.getTileSize() > 0) {
                return layout;
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            Log.e(TAG, "Descriptor " + deepZoomUri + " not read", e);
        } finally {
            closeQuietly(stream);
        }
        Log.e(TAG, "No readable Deep Zoom descriptor at " + deepZoomUri);
        return null;
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException | RuntimeException ignored) {
                // Nothing more can be released.
            }
        }
    }

    private static int getProjectId(Uri deepZoomUri) {
        try {
            return (int) ContentUris.parseId(deepZoomUri);
        } catch (RuntimeException e) {
            // A last path segment that is not a number gives project id 0.
            return 0;
        }
    }

    // endregion

    // region Accessors

    public Pyramid getPyramid() {
        return pyramid;
    }

    public int getLevelCount() {
        return pyramid != null ? pyramid.getLevelCount() : 0;
    }

    public ImageController getImageController() {
        return imageController;
    }

    /**
     * The live matrix from image to view coordinates; changes to it show on the next redraw.
     */
    public Matrix getTransformationMatrix() {
        return transformationMatrix;
    }

    public void setTransformationMatrix(Matrix matrix) {
        transformationMatrix.set(matrix);
        // A matrix set explicitly cancels a pending fit, so a later size change does not override
        // it.
        fitPending = false;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * True once an image is set and the view has a size.
     */
    public boolean isValid() {
        return pyramid != null && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * The view's own area in view pixels.
     */
    public RectF getViewportSize() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The visible part of the image in image coordinates (the bounding box when rotated), or null
     * while the view has no image or size.
     */
    public RectF getViewport() {
        if (!isValid()) {
            return null;
        }
        Matrix inverse = new Matrix();
        if (!transformationMatrix.invert(inverse)) {
            return null;
        }
        RectF viewport = getViewportSize();
        inverse.mapRect(viewport);
        return viewport;
    }

    /**
     * Converts a point in view pixels to image coordinates; null when the matrix cannot be
     * inverted.
     */
    public ImagePoint getImagePointFromPixels(float x, float y) {
        Matrix inverse = new Matrix();
        if (!transformationMatrix.invert(inverse)) {
            return null;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new ImagePoint(point[0], point[1]);
    }

    /**
     * View pixels per image pixel.
     */
    public float getScale() {
        float[] values = new float[9];
        transformationMatrix.getValues(values);
        // This is the length of the matrix's first column, so rotation does not change it: scale 2
        // turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * The image as currently shown, tiles and overlays, or null before the view has a size.
     */
    public Bitmap getSnapshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Tiles still loading appear as their placeholder in the snapshot.
        draw(new Canvas(snapshot));
        return snapshot;
    }

    // endregion

    // region Listeners

    public void addViewportListener(OnViewportChanged listener) {
        if (listener != null) {
            viewportListeners.add(listener);
        }
    }

    public void addUserInteractionListener(OnUserInteraction listener) {
        if (listener != null) {
            userInteractionListeners.add(listener);
        }
    }

    public void dispatchViewportChangeToListeners() {
        RectF viewport = getViewport();
        if (viewport == null) {
            return;
        }
        for (OnViewportChanged listener : viewportListeners) {
            // Each listener gets its own copy, so one that changes the rectangle does not affect
            // the next.
            listener.onChange(new RectF(viewport));
        }
    }

    public void invalidateImage() {
        // invalidate may only be called on the UI thread; loader threads also call this method.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    // endregion

    // region Layout and drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageIfPossible();
    }

    /**
     * Fits the whole image, centred, once both the image and the view size are known.
     */
    private void fitImageIfPossible() {
        if (fitPending && isValid()) {
            // The flag is cleared first, so the image is fitted once per setLayoutUri and later
            // size changes keep the user's pan and zoom.
            fitPending = false;
            // CENTER keeps the aspect ratio and shows the whole image, centred, with empty bands
            // on the spare sides.
            transformationMatrix.setRectToRect(pyramid.getFullImageBounds(), getViewportSize(), Matrix.ScaleToFit.CENTER);
            dispatchViewportChangeToListeners();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // After concat, tiles and overlays both draw in image coordinates.
        canvas.concat(transformationMatrix);
        if (isValid()) {
            drawTiles(canvas);
        }
        // Overlays are drawn even when there is no image or size.
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
        canvas.restore();
    }

    private void drawTiles(Canvas canvas) {
        RectF visible = getViewport();
        // intersect clips the visible rectangle to the image and returns false when the image is
        // fully off screen.
        if (visible == null || !visible.intersect(pyramid.getFullImageBounds()) || tileLoader == null) {
            return;
        }
        int level = getLevelForCurrentScale();
        for (Tile tile : pyramid.tileFor(visible, level)) {
            Bitmap bitmap;
            try {
                // While a tile loads, the cache returns the placeholder bitmap; a tile that throws
                // is skipped for this frame.
                bitmap = tileCache.load(tile);
            } catch (IOException e) {
                continue;
            }
            // A bitmap recycled after leaving the cache can no longer be drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, getTileBounds(tile, bitmap), tilePaint);
            }
        }
    }

    /**
     * The coarsest level whose resolution is still at least the current scale, so tiles are
     * never magnified more than twice.
     */
    private int getLevelForCurrentScale() {
        // The level is clamped to 0..getLevelCount(), both ends included.
        int level = (int) Math.ceil(pyramid.getLevelFor(getScale()));
        return Math.max(0, Math.min(pyramid.getLevelCount(), level));
    }

    /**
     * Where a tile lies in image coordinates. A loaded tile is placed from its own pixel size,
     * taking the overlap it carries on its left and top edges into account; the placeholder
     * covers the tile's whole cell.
     */
    private RectF getTileBounds(Tile tile, Bitmap bitmap) {
        // Image pixels per tile pixel: with 12 levels, a level 10 tile has factor 2^2 = 4, and
        // level 12 is full size.
        float factor = (float) Math.pow(2, pyramid.getLevelCount() - tile.getLevel());
        int tileSize = tileLayout.getTileSize();
        RectF image = pyramid.getFullImageBounds();
        if (bitmap == loadingBitmap) {
            // The cell is cut at the image's right and bottom edges, so the last column and row do
            // not spill past the image.
            float left = tile.getColumn() * tileSize * factor;
            float top = tile.getRow() * tileSize * factor;
            return new RectF(left, top, Math.min(left + tileSize * factor, image.right),
                    Math.min(top + tileSize * factor, image.bottom));
        }
        int overlap = tileLayout.getOverlap();
        // Every tile but the first in its row or column starts overlap pixels early, e.g. tile
        // size 254, overlap 1, column 2 at factor 4 gives (508 - 1) * 4 = 2028.
        float left = (tile.getColumn() * tileSize - (tile.getColumn() > 0 ? overlap : 0)) * factor;
        float top = (tile.getRow() * tileSize - (tile.getRow() > 0 ? overlap : 0)) * factor;
        // The size comes from the bitmap, so smaller edge tiles and the overlap are not stretched
        // to a full cell.
        return new RectF(left, top, left + bitmap.getWidth() * factor, top + bitmap.getHeight() * factor);
    }

    // endregion

    // region Tile loading

    /**
     * Runs the cache's loads on the current pool and redraws once each one has stored its tile.
     */
    private final Executor tileExecutorFacade = new Executor() {
        @Override
        public void execute(final Runnable command) {
            ExecutorService executor = tileExecutor;
            if (executor == null) {
                // After detaching, new loads are refused rather than queued on a pool that no
                // longer runs.
                throw new RejectedExecutionException("Tile loading stopped: view detached");
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    command.run();
                    // This runs on a loader thread, so the redraw is posted; the redraw then finds
                    // the stored tile.
                    postInvalidate();
                }
            });
        }
    };

    /**
     * Wraps the given loader so a missing or unreadable tile becomes a blank tile instead of a
     * placeholder that never leaves the cache.
     */
    private final TileLoader safeTileLoader = new TileLoader() {
        @Override
        public Bitmap load(Tile tile) {
            Bitmap bitmap = null;
            // The loader is read once, so a concurrent setTileLoader cannot swap it halfway
            // through a load.
            TileLoader loader = tileLoader;
            try {
                bitmap = loader != null ? loader.load(tile) : null;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Tile not loaded: " + tile, e);
            }
            // A loader returning null is treated the same as one that throws.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
            }
            return bitmap;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pool is created on attach and again after each detach.
        if (tileExecutor == null) {
            tileExecutor = Executors.newFixedThreadPool(TILE_LOADER_THREADS, runnable -> {
                Thread thread = new Thread(runnable, "TiledImageView tile loader");
                // Daemon threads do not keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ExecutorService executor = tileExecutor;
        // The field is cleared before shutdown, so the facade refuses loads that come in
        // meanwhile.
        tileExecutor = null;
        if (executor != null) {
            // shutdownNow interrupts loads in progress and drops queued ones.
            executor.shutdownNow();
        }
        // Tiles whose loads were dropped would otherwise keep their placeholder.
        tileCache.evictAll();
        super.onDetachedFromWindow();
    }

    // endregion

    // region Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag on an overlay takes precedence over panning, zooming and taps.
        if (dispatchToDraggableOverlay(event)) {
            invalidateImage();
            return true;
        }

        // With |= every detector sees every event; || would stop feeding the later ones once an
        // earlier one handled the event.
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        handled |= rotate(event);
        handled |= gestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The next two-finger gesture starts from a fresh angle.
            lastRotationAngle = Float.NaN;
            // Viewport listeners are told once, when the gesture ends, not on every move.
            if (viewportChangedByGesture) {
                viewportChangedByGesture = false;
                dispatchViewportChangeToListeners();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Offers a press to the draggable overlays, topmost first; the overlay that takes it gets the
     * rest of the gesture and the view does not pan meanwhile.
     */
    private boolean dispatchToDraggableOverlay(MotionEvent event) {
        int action = event.getActionMasked();
        ImagePoint point = getImagePointFromPixels(event.getX(), event.getY());
        // When the matrix cannot be inverted, no overlay is offered the event.
        if (point == null) {
            return false;
        }
        if (draggingOverlay == null) {
            // A gesture that did not start on an overlay is not taken over halfway through.
            if (action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // The last overlay in the list is drawn last, so it is on top and is asked first.
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay instanceof Draggable
                        && ((Draggable) overlay).onTouch(this, event, point, getScale(), getRotationRadians())) {
                    draggingOverlay = (Draggable) overlay;
                    return true;
                }
            }
            return false;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancelled drag ends like a release, so the overlay records where the item is.
            MotionEvent up = MotionEvent.obtain(event);
            up.setAction(MotionEvent.ACTION_UP);
            draggingOverlay.onTouch(this, up, point, getScale(), getRotationRadians());
            up.recycle();
            draggingOverlay = null;
        } else if (action == MotionEvent.ACTION_MOVE) {
            draggingOverlay.onTouch(this, event, point, getScale(), getRotationRadians());
        }
        // While an overlay drags, other actions such as a second finger are taken but not passed
        // on.
        return true;
    }

    /**
     * The angle that turns the view's up direction into the image's, in radians; draggable
     * overlays use it to lift what they drag along the screen's up direction.
     */
    private float getRotationRadians() {
        float[] values = new float[9];
        transformationMatrix.getValues(values);
        // An unrotated matrix gives 0; after postRotate(30) this gives about -0.52, minus the
        // view's rotation.
        return (float) Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
    }

    /**
     * Two-finger rotation about the fingers' midpoint, when enabled.
     */
    private boolean rotate(MotionEvent event) {
        // With any other number of fingers, the baseline is dropped, so a later two-finger gesture
        // does not jump.
        if (!rotationEnabled || event.getPointerCount() != 2) {
            lastRotationAngle = Float.NaN;
            return false;
        }
        // The angle of the line from the first finger to the second, in degrees.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        // The first two-finger event only sets the baseline; only moves rotate.
        if (!Float.isNaN(lastRotationAngle) && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float focusX = (event.getX(0) + event.getX(1)) / 2;
            float focusY = (event.getY(0) + event.getY(1)) / 2;
            transformationMatrix.postRotate(angle - lastRotationAngle, focusX, focusY);
            viewportChangedByGesture = true;
            invalidateImage();
        }
        lastRotationAngle = angle;
        // A two-finger event counts as handled even when it only sets the baseline.
        return true;
    }

    /**
     * Scales about the focus point, keeping the scale within the zoom limits.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // A zero scale would make the factor below divide by zero.
        if (scale <= 0) {
            return;
        }
        // At scale 7, doubling gives a target of 8, so the applied factor is 8 / 7.
        float target = Math.max(getMinScale(), Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        transformationMatrix.postScale(applied, applied, focusX, focusY);
        viewportChangedByGesture = true;
        invalidateImage();
    }

    private float getMinScale() {
        if (!isValid()) {
            // With no image or size, only the upper limit applies.
            return 0;
        }
        RectF image = pyramid.getFullImageBounds();
        // A 1000x800 view and a 4000x2000 image fit at min(0.25, 0.4) = 0.25, so the minimum scale
        // is 0.125.
        float fit = Math.min(getWidth() / image.width(), getHeight() / image.height());
        return fit * MIN_FIT_FRACTION;
    }

    private PointF toImagePointF(MotionEvent event) {
        ImagePoint point = getImagePointFromPixels(event.getX(), event.getY());
        // When the matrix cannot be inverted, listeners get view pixels instead.
        return point != null ? point.toPointF() : new PointF(event.getX(), event.getY());
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the press makes onTouchEvent return true on ACTION_DOWN, so the view
            // receives the rest of the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scaleGestureDetector.isInProgress()) {
                // During a pinch the focus movement is not also applied as a pan.
                return false;
            }
            // The distances are the previous position minus the current one, so they are negated
            // to move the image with the finger.
            transformationMatrix.postTranslate(-distanceX, -distanceY);
            viewportChangedByGesture = true;
            invalidateImage();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF point = toImagePointF(e);
            for (OnUserInteraction listener : userInteractionListeners) {
                listener.onTap(TiledImageView.this, point);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The point is taken before zooming, so listeners get the image point that was tapped.
            PointF point = toImagePointF(e);
            zoomBy(DOUBLE_TAP_ZOOM_FACTOR, e.getX(), e.getY());
            for (OnUserInteraction listener : userInteractionListeners) {
                listener.onDoubleTap(TiledImageView.this, point);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            PointF point = toImagePointF(e);
            for (OnUserInteraction listener : userInteractionListeners) {
                listener.onLongPress(TiledImageView.this, point);
            }
        }
    };

    // endregion
}
