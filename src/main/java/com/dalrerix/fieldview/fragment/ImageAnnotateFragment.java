/*
 * Lets the user draw over an image and write the annotated result back to where the image came
 * from, either a database media record or a file. onCreateView sets the DrawingView to the default
 * colour, shape and width, then posts the image load to the container so its size can be read.
 * Each loaded bitmap is scaled to fit that container, and the drawing frame is resized to match.
 * The toolbar's colour and shape dialogs report back through listeners, which update both the
 * toolbar icons and the drawing view. Saving asks for confirmation first, then rescales and
 * JPEG-encodes the drawing, carries the source's metadata across and finishes the activity.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.model.ImageAnnotation;
import com.dalrerix.fieldview.model.ImageAnnotation.Shape;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.view.CircleColourView;
import com.dalrerix.fieldview.view.DrawingView;
import com.dalrerix.fieldview.view.dialog.ColourSelectionDialog;
import com.dalrerix.fieldview.view.dialog.ShapeSelectionDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageAnnotateFragment extends AbsImageFragment {
    private static final int DEFAULT_COLOUR = Color.RED;
    private static final Shape DEFAULT_SHAPE = Shape.PEN;
    private static final float DEFAULT_LINE_WIDTH = ImageAnnotation.Width.getDefault();

    private DrawingView drawingView;
    private LinearLayout drawingViewContainer;
    private FrameLayout drawingFrameContainer;
    private View toolbar;
    private CircleColourView colourTool;
    private ImageView shapeTool;

    /**
     * Mirrors the drawing view's colour so the colour dialog can open with it selected; only
     * onColourSelectedListener changes it.
     */
    private int currentColour = DEFAULT_COLOUR;
    /**
     * Mirrors the drawing view's line width for the shape dialog; the shape itself is not tracked
     * in a field, so the dialog is never told the current shape.
     */
    private float currentLineWidth = DEFAULT_LINE_WIDTH;

    /**
     *
     * @param imagePath any image file.
     */
    public static Fragment getInstanceFromCache(String imagePath) {
        return getInstanceFromCache(new ImageAnnotateFragment(), imagePath);
    }

    /**
     * Gets instance.
     * @param mediaId the mediaId of the image to display.
     */
    public static Fragment getInstance(String mediaId) {
        return getInstance(new ImageAnnotateFragment(), mediaId);
    }

    /**
     * Gets instance.
     * @param fileUri an image file.
     */
    public static Fragment getInstance(Uri fileUri) {
        return getInstance(new ImageAnnotateFragment(), fileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_annotate, null);
        toolbar = view.findViewById(R.id.image_annotate_toolbar);


        drawingView = (DrawingView) view.findViewById(R.id.image_annotate_drawing_view);
        // These defaults match the icons findToolbarComponents sets, so the toolbar and the
        // drawing view start in agreement.
        drawingView.setDrawingColour(DEFAULT_COLOUR);
        drawingView.setDrawingShape(DEFAULT_SHAPE);
        drawingView.setLineWidth(DEFAULT_LINE_WIDTH);
        drawingFrameContainer = (FrameLayout) view.findViewById(R.id.image_annotate_drawing_view_frame);
        drawingViewContainer = (LinearLayout) view.findViewById(R.id.image_annotate_drawing_view_container);

        // Posting queues the load until after the view is attached and normally laid out, so
        // loadAndDisplayImage reads the container's real size; read directly here, both width and
        // height would still be 0.
        drawingViewContainer.post(loadAndDisplayImageRunnable);

        // Must run after toolbar is found, because every lookup in findToolbarComponents goes
        // through it.
        findToolbarComponents();

        return view;
    }

    private Runnable loadAndDisplayImageRunnable = new Runnable() {
        @Override
        public void run() {
            loadAndDisplayImage();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the views lets later callbacks tell that the view is gone: displayBitmap returns
        // early when drawingViewContainer is null.
        drawingFrameContainer = null;
        drawingViewContainer = null;
        drawingView = null;
        toolbar = null;
        colourTool = null;
        shapeTool = null;
    }

    private void findToolbarComponents() {
        colourTool = (CircleColourView) toolbar.findViewById(R.id.image_annotate_toolbar_colour);
        colourTool.setOnClickListener(getColourToolClickListener());
        colourTool.setFillColour(DEFAULT_COLOUR);

        shapeTool = (ImageView) toolbar.findViewById(R.id.image_annotate_toolbar_shape);
        shapeTool.setOnClickListener(getShapeToolClickListener());
        setShapeImage(DEFAULT_SHAPE);

        toolbar.findViewById(R.id.image_annotate_clear).setOnClickListener(clearClickListener);
        toolbar.findViewById(R.id.image_annotate_save).setOnClickListener(doneClickListener);
    }

    @Override
    public void onMediaDownloadSuccess(FileDescriptor fd) {
        // Falls back to 0 by 0 when the view has been destroyed; displayBitmap then returns
        // without drawing.
        int width = drawingViewContainer != null ? drawingViewContainer.getWidth() : 0;
        int height = drawingViewContainer != null ? drawingViewContainer.getHeight() : 0;
        try {
            // The full downloaded bytes are kept in originalMediaBytes so getBitmapData can copy
            // their metadata into the saved JPEG; only the display copy is downsized.
            originalMediaBytes = BitmapUtils.getBytesFromFileDescriptor(fd);
            Bitmap bitmap = BitmapUtils.getDownsizedImageFromByteArray(originalMediaBytes, width, height);
            displayBitmap(bitmap);
        } catch (IOException e) {
            TelemetryHelper.reportException(ImageAnnotateFragment.class, e);
        }
    }

    @Override
    public void onMediaDownloadError(String message) {
        // finish dereferences getActivity(), so a detached fragment returns here instead.
        if (getActivity() == null) {
            return;
        }
        finish(false);
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any stroke in progress is ended, then the unmodified image is loaded again from its
            // source and given to the drawing view.
            drawingView.endCurrentDrawing();
            loadAndDisplayImage();
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ending the current stroke first means a stroke still in progress is committed before
            // hasBeenTouched is checked and before any save.
            drawingView.endCurrentDrawing();

            if (drawingView.hasBeenTouched()) {
                showSaveConfirmation();
            } else {
                // Nothing was drawn, so the screen closes without setting a result.
                finish(false);
            }
        }
    };

    private void showSaveConfirmation() {
        SimpleAlertBuilder.build(getActivity(),
                R.string.image_annotate_save_dialog_title,
                R.string.image_annotate_save_dialog_message,
                R.string.yes, R.string.no,
                new SimpleAlertBuilder.SimpleAlertListener() {
                    @Override
                    public void onPositiveClick() {
                        boolean isMediaSaveSuccessful = save();
                        if (isMediaSaveSuccessful) {
                            ToastUtil.show(getActivity(), R.string.image_annotate_save_success);
                        } else {
                            // The failure is logged under the same event name with Source set to
                            // Annotation, so annotation failures can be told apart.
                            TelemetryHelper.TrackEvent("CameraManager.Error", new HashMap<String, String>() {{
                                put("Source", "Annotation");
                            }});

                            // Whichever way this error alert is dismissed, the screen closes with
                            // no result.
                            SimpleAlertBuilder.build(getActivity(),
                                    getString(R.string.error),
                                    getString(R.string.image_annotate_save_error),
                                    new SimpleAlertBuilder.SimpleAlertListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            finish(false);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            finish(false);
                                        }

                                        @Override
                                        public void onCancel() {
                                            finish(false);
                                        }
                                    })
                                    .show();
                            // Returning here keeps the screen open until the error alert is
                            // dismissed; falling through would call finish straight away.
                            return;
                        }
                        // A failed save closes the screen once its error is dismissed; a result is
                        // set only on success, so the caller sees a failure as a cancel.
                        finish(isMediaSaveSuccessful);
                    }

                    @Override
                    public void onNegativeClick() {
                        finish(false);
                    }

                    @Override
                    public void onCancel() {
                        // stay on this screen
                    }
                })
                .show();
    }

    /**
     * The source decides the target. An image that is neither a database image nor a file image
     * reports false, and the user sees the save error.
     */
    private boolean save() {
        if (isDatabaseImage()) {
            return saveDatabaseImage();
        } else if (isFileImage()) {
            return saveFileImage();
        }
        return false;
    }

    private boolean saveDatabaseImage() {
        if (isValidMedia(media)) {
            try {
                byte[] rawData = getBitmapData();
                // A null or empty encoding counts as a failure and leaves the media record
                // unchanged.
                if (rawData != null && rawData.length > 0) {
                    media.setMedia(rawData);
                    new MediaHandler(getActivity()).update(media);
                    return true;
                }
            } catch (Exception e) {
                // Any exception while encoding or updating turns into a false result, and the
                // caller shows the error alert.
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean saveFileImage() {
        if (BitmapUtils.isValidImageFile(imageFileUri)) {
            byte[] rawData = getBitmapData();
            if (rawData != null && rawData.length > 0) {
                try {
                    // The file at the Uri's path is overwritten in place, so the source image is
                    // replaced by the annotated one.
                    File file = new File(imageFileUri.getPath());
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(rawData);
                    outputStream.flush();
                    outputStream.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private byte[] getBitmapData() {
        // The drawing view holds a bitmap sized for the screen. It is rescaled here with
        // BitmapUtils.scaleBitmap using the bounds 1280 and 960, so the saved size does not depend
        // on the device.
        Bitmap highResBitmap = BitmapUtils.scaleBitmap(drawingView.getBitmap(),
                1280,
                960,
                true);

        byte[] highResData = BitmapUtils.bitmapToJpegByteArray(highResBitmap);
        // originalMediaBytes holds the source's raw bytes, filled in onMediaDownloadSuccess.
        // preserveMetadata combines them with the new JPEG, and its return value is what gets
        // saved.
        byte[] finalData = P2D2Sync.getInstance().preserveMetadata(getContext(), originalMediaBytes, highResData);

        return finalData;
    }

    private void finish(boolean saveSuccessful) {
        if (saveSuccessful) {
            // A result is set only after a successful save; getActivity() must be non-null here.
            getActivity().setResult(Activity.RESULT_OK, getResultData());
        }
        getActivity().finish();
    }

    private Intent getResultData() {
        Intent intent = new Intent();
        // The tag is the mediaId for database images and the file Uri string otherwise, the same
        // key ImageFragment passes to the gallery on a tap.
        String tag = (isDatabaseImage() ? mediaId : imageFileUri.toString());
        intent.putExtra("image_tag", tag);

        return intent;
    }

    private View.OnClickListener getColourToolClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColourSelectionDialog dialog = new ColourSelectionDialog(getActivity(),
                        getSelectionDialogXPosition(),
                        getSelectionDialogYPosition(colourTool));
                // The dialog is given the current colour so it can show it as selected.
                dialog.setCurrentColour(currentColour);
                dialog.setOnColourSelectedListener(onColourSelectedListener);
                dialog.show();
            }
        };
    }

    private View.OnClickListener getShapeToolClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShapeSelectionDialog dialog = new ShapeSelectionDialog(getActivity(),
                        getSelectionDialogXPosition(),
                        getSelectionDialogYPosition(shapeTool));
                dialog.setCurrentLineWidth(currentLineWidth);
                dialog.setOnShapeSelectedListener(onShapeSelectedListener);
                dialog.setOnLineWidthSelectedListener(onLineWidthSelectedListener);
                dialog.show();
            }
        };
    }


    /// \defgroup Annotation Colours
    /// Used to determine the colour for the drawing tool
    /// @{
    private OnColourSelectedListener onColourSelectedListener = new OnColourSelectedListener() {
        @Override
        public void onColourSelected(int colour) {
            // The field, the toolbar swatch and the drawing view are all updated together so they
            // stay in step.
            currentColour = colour;
            colourTool.setFillColour(currentColour);
            drawingView.setDrawingColour(currentColour);
        }
    };

    public interface OnColourSelectedListener {
        void onColourSelected(int colour);
    }
    /// @}


    /// \defgroup Shape line width and shape style
    /// Listener used to determine the selected line width and shape
    /// @{
    private OnShapeSelectedListener onShapeSelectedListener = new OnShapeSelectedListener() {
        @Override
        public void onShapeSelected(Shape shape) {
            // Only the icon and the drawing view change; no shape field is kept.
            setShapeImage(shape);
            drawingView.setDrawingShape(shape);
        }
    };

    private OnLineWidthSelectedListener onLineWidthSelectedListener = new OnLineWidthSelectedListener() {
        @Override
        public void onLineWidthSelected(float lineWidth) {
            currentLineWidth = lineWidth;
            drawingView.setLineWidth(lineWidth);
        }
    };

    private void setShapeImage(Shape shape) {
        // 0 means no icon was chosen. The switch has no default, so any shape not listed leaves
        // the current icon in place.
        @DrawableRes int imageRes = 0;

        switch(shape) {
            case PEN: imageRes = R.drawable.ic_toolbar_pen; break;
            case LINE: imageRes = R.drawable.ic_toolbar_line; break;
            case RECT: imageRes = R.drawable.ic_toolbar_square; break;
            case RECT_FILLED: imageRes = R.drawable.ic_toolbar_square_filled; break;
            case OVAL: imageRes = R.drawable.ic_toolbar_circle; break;
            case OVAL_FILLED: imageRes = R.drawable.ic_toolbar_circle_filled; break;
            case ARROW: imageRes = R.drawable.ic_toolbar_arrow; break;
            case TEXT: imageRes = R.drawable.ic_toolbar_text; break;
        }

        if (imageRes != 0) {
            shapeTool.setImageResource(imageRes);
        }
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(Shape shape);
    }

    public interface OnLineWidthSelectedListener {
        void onLineWidthSelected(float width);
    }
    /// @}

    private int getSelectionDialogXPosition() {
        // show the dialog to the right of the toolbar
        return toolbar.getWidth() + Dimension.convertDPtoPX(10);
    }

    private int getSelectionDialogYPosition(View selectedTool) {
        // place the dialog a double gutter above the top of the selected tool
        int itemHeight = selectedTool.getTop() - getResources().getDimensionPixelSize(R.dimen.gutter_double);
        return itemHeight;
    }

    private void loadAndDisplayImage() {
        // A destroyed view gives 0 by 0; displayBitmap then drops the result because the container
        // is null.
        int width = drawingViewContainer != null ? drawingViewContainer.getWidth() : 0;
        int height = drawingViewContainer != null ? drawingViewContainer.getHeight() : 0;
        Bitmap bitmap = loadImage(width, height);

        displayBitmap(bitmap);
    }

    private void displayBitmap(Bitmap bitmap) {
        if (bitmap == null || drawingViewContainer == null) {
            return;
        }

        // The bitmap is scaled to fit inside the container's current width and height.
        Bitmap scaledBitmap = BitmapUtils.scaleToMaxDimensions(bitmap,
                drawingViewContainer.getWidth(),
                drawingViewContainer.getHeight());

        if (scaledBitmap != null) {
            // The frame is sized to exactly the scaled bitmap, so the drawing area covers the
            // image and nothing beyond it.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            drawingFrameContainer.setLayoutParams(viewParams);
            drawingView.setBitmap(scaledBitmap);
        }

        BitmapUtils.clearBitmap(bitmap);
        BitmapUtils.clearBitmap(scaledBitmap);
    }
}
