/*
 * Lists project files with a name, a descriptor line built from the stored descriptor and the size
 * on disk, bold styling for the selected project, and download and delete buttons shown according
 * to the project's flags. Projects loaded through addProjects record their ids, so onboarding
 * projects added later with the same id are skipped. Both add methods sort the whole list and
 * refresh the view.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectFileListAdapter extends TypedBaseAdapter<ProjectFile> {
    /**
     * Ids of projects added through addProjects; addOnboardingProjects checks against it, so
     * addProjects must run first for duplicates to be skipped.
     */
    private Set<Long> knownIds = new HashSet<>();
    /**
     * Called with the row's project when its delete button is tapped.
     */
    private final OnDeleteProjectClickListener onDeleteProjectClickListener;

    public ProjectFileListAdapter(Context context, OnDeleteProjectClickListener onDeleteProjectClickListener) {
        super(context, new ArrayList<>());
        this.onDeleteProjectClickListener = onDeleteProjectClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_project, parent, false);

            holder = new ViewHolder();
            holder.projectName = convertView.findViewById(R.id.text1);
            holder.descriptor = convertView.findViewById(R.id.text2);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.download = convertView.findViewById(R.id.download);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProjectFile project = getItem(position);

        // getDescriptor must not return null here, because isEmpty is called on this value further
        // down.
        String oldDescriptor = project.getDescriptor();
        String descriptor = "";
        File projectFile = project.getFile();

        // Without a file the size part stays empty; Formatter gives text such as "1.2 MB", which
        // ends up as "1.2MB".
        if (projectFile != null) {
            final long size = dirSize(new File(String.valueOf(project.getFile())));
            descriptor = Formatter.formatFileSize(context.get(), size);
            // Strip all whitespace from the formatted size
            descriptor = descriptor.replaceAll("\\s", "");
        }

        int color;

        // Both branches set typeface and colour because a recycled row keeps the previous
        // project's styling.
        if (project.isSelected()) {
            holder.projectName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.descriptor.setTypeface(Typeface.DEFAULT_BOLD);
            color = context.get().getResources().getColor(R.color.black);
            holder.projectName.setTextColor(color);
            holder.descriptor.setTextColor(color);
        } else {
            holder.projectName.setTypeface(Typeface.DEFAULT);
            holder.descriptor.setTypeface(Typeface.DEFAULT);
            color = context.get().getResources().getColor(R.color.gray08);
            holder.projectName.setTextColor(color);
            holder.descriptor.setTextColor(color);
        }

        holder.projectName.setText(project.getProjectName());
        // With a descriptor "Site A" and size "1.2MB" the line reads "Site A • 1.2MB"; with an
        // empty stored descriptor only the size is shown.
        if(!oldDescriptor.isEmpty()) {
            if(descriptor.isEmpty()) {
                // No size available, show the descriptor alone
                descriptor = project.getDescriptor();
            }
            else {
                // Show the descriptor followed by the size
                descriptor = oldDescriptor + " \u2022 " + descriptor;
            }
        }
        holder.descriptor.setText(descriptor);

        holder.download.setVisibility(project.isOnboardable() ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(project.isDeletable() ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so that a recycled row deletes the project it now
        // shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteProjectClickListener.onDeleteProjectClick(project);
            }
        });


        return convertView;
    }

    /**
     * Adds up file lengths in bytes, walking into subdirectories recursively. A missing path gives
     * 0, and so does a plain file or an unreadable directory, because listFiles then returns null.
     */
    private long dirSize(File dir) {

        long result = 0;

        if (dir.exists()) {

            File[] fileList = dir.listFiles();

            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        // Sum the file size in bytes
                        result += fileList[i].length();
                    }
                }
            }
        }
        return result; // return the file size
    }

    private static class ViewHolder {
        TextView projectName;
        TextView descriptor;
        ImageView delete;
        View download;
    }

    public interface OnDeleteProjectClickListener {
        void onDeleteProjectClick(ProjectFile project);
    }

    /**
     * Onboarding entries whose ProjectID is already in knownIds are left out; the rest are
     * converted to project files and appended, and the full list is sorted by ProjectFile's
     * natural order.
     */
    public void addOnboardingProjects(List<JavaDeviceSelfOnboardingService.DeviceSelfOnboardingProject> onboardingProjects) {
        for (JavaDeviceSelfOnboardingService.DeviceSelfOnboardingProject onboardingProject : onboardingProjects) {
            if (! knownIds.contains(onboardingProject.ProjectID)) {
                getList().add(onboardingProject.getProjectFile());
            }
        }
        Collections.sort(getList());
        notifyDataSetChanged();
    }

    /**
     * Records each id before appending so that later onboarding entries for the same project are
     * skipped; the sort relies on ProjectFile being Comparable.
     */
    public void addProjects(List<ProjectFile> projects) {
        for (ProjectFile project : projects) {
            knownIds.add(project.getProjectId());
        }
        getList().addAll(projects);
        Collections.sort(getList());
        notifyDataSetChanged();
    }
}
