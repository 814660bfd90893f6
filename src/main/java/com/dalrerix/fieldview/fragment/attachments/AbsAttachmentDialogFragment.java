/*
 * Hosts an owner's attachments in a sized dialog with one tab per attachment kind, each tab a
 * subclass-chosen fragment that receives the owner id plus subclass extras. The static factories
 * put ids and flags into the arguments that onCreate reads back, while the owner and icon holder
 * live only in fields set right after instantiation. Tabs report additions through newComment,
 * newPhoto and newDocument, and the tallies are added to the owner's counts and badges when the
 * view is destroyed. The fragment is on the shared bus only between onResume and onPause.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.util.BadgeUtil;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.DialogSizer;
import com.dalrerix.fieldview.util.RequestCodes;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.TabManager;

/**
 * Subclasses pick the four tab fragment classes and the extra arguments those tabs receive.
 */
public abstract class AbsAttachmentDialogFragment extends DialogFragment implements TabHost.OnTabChangeListener {
    public static final String KEY_OWNER_ID = "owner_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SELECTED_TAB_TAG = "selected_tab_tag";
    public static final String KEY_UPDATE_BADGE_COUNTS = "update_badge_counts";
    public static final String KEY_IS_FORM = "is_form";

    public static final String FRAGMENT_TAG = "attachment_dialog_fragment";
    public static final String TAB_TAG_COMMENTS = "comments";
    public static final String TAB_TAG_PHOTOS = "photos";
    public static final String TAB_TAG_ACTIONS = "actions";
    public static final String TAB_TAG_DOCUMENTS = "documents";

    private String ownerId;
    private String title;
    private String selectedTabTag;
    private TabManager tabManager;
    /**
     * Attachments added while the dialog is open; they only grow and are added onto the owner's
     * counts in updateAttachmentCounts.
     */
    private int newComments = 0;
    private int newPhotos = 0;
    private int newDocuments = 0;
    /**
     * The initial true matters only without arguments; otherwise initArgs overwrites it from the
     * bundle, which both factories fill.
     */
    private boolean updateBadgeCounts = true;
    private boolean isForm = false;

    private ActionIconHolder iconHolder;

    /**
     * Not kept in the arguments, so it exists only on this instance; it stays null for dialogs
     * made from a form, which makes updateAttachmentCounts return at once.
     */
    private HasAttachmentCounts owner;

    public ActionIconHolder getIconHolder() {
        return iconHolder;
    }

    public HasAttachmentCounts getOwner() {
        return owner;
    }

    /**
     * Owner-based factory: KEY_IS_FORM is false, so all four tabs are built, and the owner that
     * receives count updates is attached.
     */
    protected static <T extends AbsAttachmentDialogFragment> T newInstance(Context context, Class<T> fragmentClass, String ownerId, String title, String selectedTabTag, boolean updateBadgeCounts, HasAttachmentCounts owner, ActionIconHolder iconHolder) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OWNER_ID, ownerId);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SELECTED_TAB_TAG, selectedTabTag);
        bundle.putBoolean(KEY_UPDATE_BADGE_COUNTS, updateBadgeCounts);
        bundle.putBoolean(KEY_IS_FORM, false);

        // instantiate creates the subclass by name with the bundle as its arguments; the unchecked
        // cast holds because the name comes from fragmentClass.
        T fragment = (T)Fragment.instantiate(context, fragmentClass.getName(), bundle);
        fragment.setOwner(owner);
        fragment.setIconHolder(iconHolder);

        return fragment;
    }

    /**
     * Form-based factory: the form id becomes the owner id and KEY_IS_FORM is true, so only the
     * documents tab is built and no owner is set.
     */
    protected static <T extends AbsAttachmentDialogFragment> T newInstance(Context context, Class<T> fragmentClass, Form form, String title, String selectedTabTag, boolean updateBadgeCounts, ActionIconHolder iconHolder) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OWNER_ID, form.getFormId());
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SELECTED_TAB_TAG, selectedTabTag);
        bundle.putBoolean(KEY_UPDATE_BADGE_COUNTS, updateBadgeCounts);
        bundle.putBoolean(KEY_IS_FORM, true);

        T fragment = (T)Fragment.instantiate(context, fragmentClass.getName(), bundle);
        fragment.setIconHolder(iconHolder);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArgs();
    }

    private void initArgs() {
        if (getArguments() != null) {
            ownerId = getArguments().getString(KEY_OWNER_ID);
            title = getArguments().getString(KEY_TITLE);
            selectedTabTag = getArguments().getString(KEY_SELECTED_TAB_TAG);
            updateBadgeCounts = getArguments().getBoolean(KEY_UPDATE_BADGE_COUNTS);
            isForm = getArguments().getBoolean(KEY_IS_FORM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_dialog_tabs_fragment, container, false);
        TabHost tabHost;

        tabManager = new TabManager(getActivity(), getChildFragmentManager(), R.id.fragment_tabs_tab_content, this);
        tabHost = tabManager.handleCreateView(content);

        // Comments, photos and actions tabs are added only for non-form owners, in that order;
        // documents always comes last, so a form dialog has just that one tab.
        if (!isForm) {
            TabSpec specComment =
                    tabHost.newTabSpec(TAB_TAG_COMMENTS).setIndicator(
                            getResources().getString(R.string.form_attachments_tab_comments)
                    );
            tabManager
                    .addTab(specComment, getCommentFragmentClass(), getBundleWithDefaults());

            TabSpec specPhoto =
                    tabHost.newTabSpec(TAB_TAG_PHOTOS).setIndicator(
                            getResources().getString(R.string.form_attachments_tab_photos));
            tabManager
                    .addTab(specPhoto, getPhotoFragmentClass(), getBundleWithDefaults());

            TabSpec specTasks =
                    tabHost.newTabSpec(TAB_TAG_ACTIONS).setIndicator(
                            getResources().getString(R.string.form_attachments_tab_actions));
            tabManager
                    .addTab(specTasks, getActionFragmentClass(), getBundleWithDefaults());
        }

        TabSpec specDocument =
                tabHost.newTabSpec(TAB_TAG_DOCUMENTS).setIndicator(
                        getResources().getString(R.string.form_attachments_tab_documents));
        tabManager
                .addTab(specDocument, getDocumentFragmentClass(), getBundleWithDefaults());

        return content;
    }

    /**
     * Each tab gets its own new bundle. The owner id is put first and the subclass bundle copied
     * over it, so a same-named subclass key wins; for example, a subclass bundle holding
     * KEY_OWNER_ID replaces the dialog's id in every tab.
     */
    private Bundle getBundleWithDefaults() {
        Bundle newArgs = new Bundle();
        newArgs.putString(KEY_OWNER_ID, ownerId);

        Bundle args = getBundle();
        if (args != null) {
            newArgs.putAll(args);
        }
        return newArgs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null tag makes no tab selection call here; the tab is set before the dialog is sized
        // and titled.
        setCurrentSelectedTab();

        initializeDialog();
    }

    private void setCurrentSelectedTab() {
        if (selectedTabTag != null) {
            tabManager.setCurrentTab(selectedTabTag);
        }
    }

    /**
     * Returns early when there is no dialog or window, as when the fragment is not shown as a
     * dialog; otherwise it sizes the dialog to 70% of screen width and 90% of height, sets the
     * title and keeps the soft keyboard hidden on open.
     */
    private void initializeDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        /*
         * WARNING: Resizing the dialog must be done AFTER the dialog is created.
         * This means you have to resize the dialog INSIDE onActivityCreated()
         * and not anywhere else.
         */
        DialogSizer.forDialog(dialog)
                .width(DialogSizer.DialogDimensionWidth.relativeToScreen(0.7f))
                .height(DialogSizer.DialogDimensionHeight.relativeToScreen(0.9f))
                .apply();

        dialog.setTitle(title);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // tabManager is created in onCreateView, which runs before this callback.
        tabManager.handleViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Counts are pushed to the owner as the view goes away, so additions made in any tab show
        // in the owner's badges after the dialog closes.
        tabManager.handleDestroyView();
        updateAttachmentCounts();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        tabManager.handleSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the dialog is subscribed only while resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        // no-op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward photo request results to the photos tab
        if (requestCode == RequestCodes.ATTACHMENT_CAMERA || requestCode == RequestCodes.ATTACHMENT_GALLERY) {
            // If no child is found under the photos tag the result goes nowhere here; super is
            // called for every request code either way.
            Fragment photoFragment = this.getChildFragmentManager().findFragmentByTag(AbsAttachmentDialogFragment.TAB_TAG_PHOTOS);
            if (photoFragment != null) {
                photoFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each kind is applied only when its counter is positive: the total is the owner's count plus
     * the counter, the badge is created on first use, the icon switches to its grey variant and
     * the badge shows the total, then the owner is updated. Example: a comment count of 3 plus two
     * newComment calls gives a badge of "5" and setCommentCount(5). Badges change only with
     * updateBadgeCounts set and an icon holder present; the owner is updated regardless.
     */
    public void updateAttachmentCounts() {
        if (owner == null) {
            return;
        }

        if (newComments > 0) {
            int count = owner.getCommentCount() + newComments;
            if (updateBadgeCounts && iconHolder != null) {
                if (iconHolder.commentBadge == null) {
                    iconHolder.commentBadge = BadgeUtil.getActionCountBadge(getActivity(), iconHolder.commentIcon);
                }
                iconHolder.commentIcon.setImageDrawable(Resource.getDrawable(R.drawable.ic_action_comment_grey));
                iconHolder.commentBadge.setText(String.valueOf(count));
                iconHolder.commentBadge.show();
            }
            owner.setCommentCount(count);
        }

        if (newPhotos > 0) {
            int count = owner.getPhotoCount() + newPhotos;
            if (updateBadgeCounts && iconHolder != null) {
                if (iconHolder.photoBadge == null) {
                    iconHolder.photoBadge = BadgeUtil.getActionCountBadge(getActivity(), iconHolder.photoIcon);
                }
                iconHolder.photoIcon.setImageDrawable(Resource.getDrawable(R.drawable.ic_action_camera_grey));
                iconHolder.photoBadge.setText(String.valueOf(count));
                iconHolder.photoBadge.show();
            }
            owner.setPhotoCount(count);
        }

        if (newDocuments > 0) {
            int count = owner.getDocumentCount() + newDocuments;
            if (updateBadgeCounts && iconHolder != null) {
                if (iconHolder.documentBadge == null) {
                    iconHolder.documentBadge = BadgeUtil.getActionCountBadge(getActivity(), iconHolder.documentIcon);
                }
                iconHolder.documentIcon.setImageDrawable(Resource.getDrawable(android.R.drawable.ic_menu_save));
                iconHolder.documentBadge.setText(String.valueOf(count));
                iconHolder.documentBadge.show();
            }
            owner.setDocumentCount(count);
        }
    }

    protected abstract Bundle getBundle();

    protected abstract Class<? extends AbsActionAttachmentFragment> getActionFragmentClass();

    protected abstract Class<? extends AbsCommentAttachmentFragment> getCommentFragmentClass();

    protected abstract Class<? extends AbsPhotoAttachmentFragment> getPhotoFragmentClass();

    protected abstract Class<? extends AbsDocumentAttachmentFragment> getDocumentFragmentClass();

    /**
     * Called once per added attachment; the tally is applied only later, in
     * updateAttachmentCounts.
     */
    public void newComment() {
        newComments++;
    }

    public void newPhoto() {
        newPhotos++;
    }

    public void newDocument() {
        newDocuments++;
    }

    public void setIconHolder(ActionIconHolder iconHolder) {
        this.iconHolder = iconHolder;
    }

    public void setOwner(HasAttachmentCounts owner) {
        this.owner = owner;
    }

    /**
     * initArgs in onCreate overwrites this from the arguments and onActivityCreated reads it once,
     * so only a value set between those two callbacks takes effect.
     */
    public void setSelectedTabTag(String selectedTabTag) {
        this.selectedTabTag = selectedTabTag;
    }

    /**
     * initArgs in onCreate overwrites this from the arguments; the value in force when the view is
     * destroyed decides whether badges change.
     */
    public void setUpdateBadgeCounts(boolean updateBadgeCounts) {
        this.updateBadgeCounts = updateBadgeCounts;
    }

    public interface OnAttachmentUpdateListener {
        void onUpdate(int countIncrement, int attachmentType);
    }
}
