/*
 * Shows a list of image identifiers as swipeable pages in a title-less dialog sized to the screen,
 * with left and right buttons and a "current of total" counter. The identifiers, the start index
 * and the read-only flag travel in the fragment arguments, which onCreate reads before any view is
 * built. Each page is an ImageFragment. When the dialog is not read-only, a tap opens an
 * annotation activity, and its result is held as a pending ImageUpdateEvent until onResume
 * registers this fragment on the bus and posts it. The title text comes from onMediaLoaded, and
 * the dialog's computed size is exposed through getHeight and getWidth.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ImageFragment;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.event.ImageUpdateEvent;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.RequestCodes;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.DeactivatableViewPager;

import java.util.ArrayList;
import java.util.Calendar;

public class ImageGalleryFragment extends DialogFragment {

    /**
     * Extra key under which the annotation activity's result carries the edited image's
     * identifier; onActivityResult reads it.
     */
    public static final String KEY_IMAGE_TAG = "image_tag";
    public static final String FRAGMENT_TAG = "image_gallery_fragment";

    private static final String KEY_IMAGE_IDENTIFIERS = "image_identifiers";
    private static final String KEY_CURRENT_IMAGE_INDEX = "current_image_index";
    private static final String KEY_IS_READ_ONLY = "is_read_only";

    /**
     * Stays an empty list when there are no arguments, but becomes null if the arguments lack the
     * key; getImageCount handles both cases.
     */
    private ArrayList<String> imageIdentifiers = new ArrayList<>();
    private int currentImageIndex;
    private TextView imageTitle;
    private TextView imageCountCurrent;
    private TextView imageCountTotal;
    private DeactivatableViewPager viewPager;
    private boolean isReadOnly;
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Set by onActivityResult and consumed by onResume, which Android calls after it delivers the
     * result; also cleared when the view is destroyed.
     */
    private ImageUpdateEvent pendingImageUpdateEvent;

    private View.OnClickListener navigateRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateViewPager(1);
        }
    };

    private View.OnClickListener navigateLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateViewPager(-1);
        }
    };

    /**
     * Positions are zero-based while the counter is one-based, so selecting position 2 shows "3".
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    imageCountCurrent.setText(String.valueOf(position + 1));
                }
            };

    public static ImageGalleryFragment getInstance(ArrayList<String> imageIdentifiers, int selectedIndex) {
        return getInstance(imageIdentifiers, selectedIndex, false);
    }

    /**
     * Passes the values through arguments rather than fields so they survive recreation; the
     * two-argument form sets isReadOnly to false.
     */
    public static ImageGalleryFragment getInstance(ArrayList<String> imageIdentifiers,
                                                   int currentImageIndex, boolean isReadOnly){
        ImageGalleryFragment f = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_IMAGE_IDENTIFIERS, imageIdentifiers);
        args.putInt(KEY_CURRENT_IMAGE_INDEX, currentImageIndex);
        args.putBoolean(KEY_IS_READ_ONLY, isReadOnly);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initComponents and initViewPager can use the argument
        // values.
        initFromArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance can outlive its view, so the view references are dropped here;
        // deactivateViewPager, activateViewPager and onMediaLoaded need the view to exist.
        viewPager = null;
        imageTitle = null;
        imageCountCurrent = null;
        imageCountTotal = null;
        pendingImageUpdateEvent = null;
    }

    private void initFromArgs() {
        Bundle args = getArguments();
        if (args != null){
            imageIdentifiers = args.getStringArrayList(KEY_IMAGE_IDENTIFIERS);
            currentImageIndex = args.getInt(KEY_CURRENT_IMAGE_INDEX);
            isReadOnly = args.getBoolean(KEY_IS_READ_ONLY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        initDialogContainer(view);
        initComponents(view);
        return view;
    }

    /**
     * Example: a 1080 x 1920 pixel display gives a dialog of 810 x 1728 pixels, three quarters of
     * the width and nine tenths of the height, truncated to int. getWidth and getHeight return
     * these values, and both are zero until the view is created.
     */
    private void initDialogContainer(View view) {
        ScreenUtils.DisplayDimensions displayDimensions = ScreenUtils.getDisplayDimensions(getActivity());
        dialogWidth = (int) (displayDimensions.getWidthPixels() * 0.75);
        dialogHeight = (int) (displayDimensions.getHeightPixels() * 0.9);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        View container = view.findViewById(R.id.dialog_container);
        container.setLayoutParams(containerParams);
    }

    private void initComponents(View view) {
        imageTitle = (TextView) view.findViewById(R.id.image_gallery_title);
        imageCountCurrent = (TextView) view.findViewById(R.id.image_gallery_count_current);
        // The counter is filled from the arguments here, before the pager exists; the page
        // listener keeps it current afterwards.
        imageCountCurrent.setText(String.valueOf(currentImageIndex + 1));
        imageCountTotal = (TextView) view.findViewById(R.id.image_gallery_count_total);
        imageCountTotal.setText(String.valueOf(getImageCount()));
        viewPager = (DeactivatableViewPager) view.findViewById(R.id.pager);
        view.findViewById(R.id.image_gallery_right).setOnClickListener(navigateRightClickListener);
        view.findViewById(R.id.image_gallery_left).setOnClickListener(navigateLeftClickListener);
    }

    /**
     * The offset is +1 or -1 from the buttons. A move outside 0..count-1 is ignored, so pressing
     * left on the first image or right on the last one does nothing.
     */
    private void navigateViewPager(int which){
        int currentItem = viewPager.getCurrentItem();
        int newItem = currentItem + which;
        if (newItem >= 0 && newItem < viewPager.getAdapter().getCount()){
            // Passing true animates the scroll, unlike the initial jump in initViewPager.
            viewPager.setCurrentItem(newItem, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager needs the views found in onCreateView, so it is set up here, after they exist.
        initViewPager();
        toastAnnotationInstruction();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Removes the dialog's title bar; the layout shows its own title text.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void toastAnnotationInstruction() {
        if (!isReadOnly){
            ToastUtil.show(getActivity(), R.string.image_gallery_annotate_instruction);
        }
    }

    private void initViewPager() {
        // The child fragment manager makes the image pages belong to this dialog rather than to
        // the hosting activity.
        ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Jumps without animation, and before the listener is attached, so this initial selection
        // never reaches pageChangeListener; the counter already shows it.
        viewPager.setCurrentItem(currentImageIndex, false);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private boolean isFileUri(String identifier){
        if (!TextUtils.isEmpty(identifier)){
            return identifier.contains("://");
        }

        return false;
    }

    private int getImageCount() {
        return imageIdentifiers == null ? 0 : imageIdentifiers.size();
    }

    public void deactivateViewPager(){
        viewPager.deactivate();
    }

    public void activateViewPager(){
        viewPager.activate();
    }

    /**
     * A null media sets the default title. Otherwise the title is built from the recording date,
     * and it may be empty if that date does not parse.
     */
    public void onMediaLoaded(Media media) {
        String title;
        if (media != null){
            title = getLocalDateString(media.getDateRecorded());
        } else {
            title = getString(R.string.image_gallery_default_title);
        }

        imageTitle.setText(title);
    }

     /**
      * The stored date is parsed with the database format in the UTC zone. The result joins the
      * weekday (pattern EEEE), the medium date and the short time as "weekday, date at time", or
      * is empty when no calendar comes back.
      */
     private String getLocalDateString(String utcDate) {
        Calendar calendar = DateTimeUtil.getCalendar(utcDate, DateTimeUtil.getDatabaseDateTimeFormat(),
                DateTimeUtil.getUtcTimeZone());
        if (calendar != null){
            String day = DateTimeUtil.getDateString(calendar, "EEEE");
            String date = DateTimeUtil.getDateString(calendar, DateTimeUtil.getMediumDisplayDateFormat());
            String time = DateTimeUtil.getDateString(calendar, DateTimeUtil.getShortDisplayTimeFormat());
            return day + ", " + date + " at " + time;
        } else {
            return "";
        }
    }

    /**
     * Taps are ignored in read-only mode. A cached image is opened by its tag; otherwise isFileUri
     * decides whether the annotation intent gets the Uri form or the string form of the tag.
     */
    public void onImageTap(ImageFragment imageFragment, String imageTag, boolean isCache) {
        if (isReadOnly){
            return;
        }

        Intent intent;
        if (isCache){
            intent = IntentFactory.getImageAnnotateActivityForCache(imageTag);
        } else {
            if (isFileUri(imageTag)){
                Uri uri = Uri.parse(imageTag);
                intent = IntentFactory.getImageAnnotateActivity(uri);
            } else {
                intent = IntentFactory.getImageAnnotateActivity(imageTag);
            }
        }

        // startActivityForResult on a fragment needs the fragment to be attached, so a tap after
        // detaching starts nothing.
        if (null != intent && isAdded()){
            startActivityForResult(intent, RequestCodes.IMAGE_ANNOTATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK annotation result with extras is used; any other result leaves the pending
        // event untouched. The event is not posted here because the bus registration only happens
        // in onResume.
        if (requestCode == RequestCodes.IMAGE_ANNOTATION && resultCode == Activity.RESULT_OK &&
                null != data && null != data.getExtras()) {

            String tag = data.getStringExtra(KEY_IMAGE_TAG);
            // A missing extra gives a null tag. isFileUri rejects it, so it ends up in the string
            // constructor.
            if (isFileUri(tag)){
                Uri uri = Uri.parse(tag);
                pendingImageUpdateEvent = new ImageUpdateEvent(uri);
            } else {
                pendingImageUpdateEvent = new ImageUpdateEvent(tag);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before posting lets this fragment receive bus events while it is visible.
        // The pending event is cleared after posting so it is sent once.
        BusProvider.getInstance().register(this);
        if (null != pendingImageUpdateEvent){
            BusProvider.getInstance().post(pendingImageUpdateEvent);
            pendingImageUpdateEvent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each resume registers once and each pause
        // unregisters.
        BusProvider.getInstance().unregister(this);
    }

    public int getHeight(){
        return dialogHeight;
    }

    public int getWidth(){
        return dialogWidth;
    }

    /**
     * A state-saving adapter: pages that are out of view can be destroyed with their state saved,
     * and getItem rebuilds them on demand.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getImageCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page for the position each time the adapter asks; positions range over
            // 0..getCount()-1.
            String identifier = imageIdentifiers.get(position);
            if (isFileUri(identifier)){
                Uri uri = Uri.parse(identifier);
                return ImageFragment.getInstance(uri);
            } else {
                return ImageFragment.getInstance(identifier);
            }
        }
    }
}
