/*
 * Shows a filterable list of library tasks next to a single-choice list of packages, and posts the
 * tapped task on the event bus. When the activity is created, package names load first. Their
 * callback builds the package adapter, re-checks the package remembered in P2D2, and only then
 * loads tasks, so the first task query already carries the remembered filter. Typing, clearing the
 * search, picking a package or clearing it updates the search or packageDescription field and
 * reloads tasks through buildLibraryUri. That method adds each non-empty filter as a query
 * parameter. The fragment is registered on the bus only between onResume and onPause.
 */
package com.dalrerix.fieldview.fragment.task;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.LibraryItemListAdapter;
import com.dalrerix.fieldview.adapter.PackageListAdapter;
import com.dalrerix.fieldview.loader.LibraryTaskLoader;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.PackageNameLoader;
import com.dalrerix.fieldview.model.LibraryTask;
import com.dalrerix.fieldview.model.Package;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.ScreenUtils;

import java.util.List;

public class TaskLibraryFragment extends Fragment implements TextView.OnEditorActionListener {
    private ListView libraryTaskList;
    private View libraryTaskListContainer;
    private View libraryTaskProgressContainer;

    private ListView packageList;

    private ImageView searchClear;
    private ImageView packageClear;

    private EditText searchBox;

    /**
     * Current trimmed search text, or null after the clear button. New text is compared against
     * it, so text that trims to the same value starts no reload.
     */
    private String search;
    /**
     * Description of the checked package, sent as the package_description filter; null when no
     * package is chosen.
     */
    private String packageDescription;

    /**
     * setText("") fires the text watcher, but empty text makes it do nothing, so the reload at the
     * end of this listener is the only one. Nulling search afterwards makes buildLibraryUri drop
     * the search parameter.
     */
    private View.OnClickListener searchClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchBox.setText("");
            searchBox.clearFocus();
            search = null;
            searchClear.setVisibility(View.INVISIBLE);
            hideKeyboard();
            loadLibraryTasks();
        }
    };

    /**
     * Clears the package filter both in memory and in the value remembered by P2D2, so a later
     * packagesLoaded will not re-check a package. It then reloads with the progress view shown.
     */
    private View.OnClickListener packageClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            packageDescription = null;
            packageList.clearChoices();
            packageClear.setVisibility(View.INVISIBLE);
            P2D2.setLastLibraryPackageDescription(null);
            loadLibraryTasks();
        }
    };

    /**
     * A subscriber such as TaskTabFragment.libraryTaskSelected receives the posted LibraryTask and
     * shows it in the details tab.
     */
    private AdapterView.OnItemClickListener libraryTaskListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LibraryTask libraryTask = (LibraryTask) parent.getAdapter().getItem(position);
            BusProvider.getInstance().post(libraryTask);
        }
    };

    /**
     * Checks the tapped row and keeps its description as the filter. It also stores the
     * description through P2D2, so the next package load reselects it.
     */
    private AdapterView.OnItemClickListener packageListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            packageList.setItemChecked(position, true);
            packageDescription = ((Package) packageList.getAdapter().getItem(position)).getDescription();
            packageClear.setVisibility(View.VISIBLE);

            P2D2.setLastLibraryPackageDescription(packageDescription);

            loadLibraryTasks();
        }
    };

    private OnLoadFinished<List<Package>> packagesLoaded = new OnLoadFinished<List<Package>>() {
        @Override
        public void loaded(List<Package> packages) {
            PackageListAdapter packageListAdapter = new PackageListAdapter(getActivity(), packages);
            packageList.setAdapter(packageListAdapter);

            // Must follow setAdapter so the checked positions exist in the list. Must precede
            // loadLibraryTasks so the first task query includes the remembered package filter.
            selectLastLibraryPackageDescription(packages);

            loadLibraryTasks();
        }
    };

    /**
     * Builds a fresh adapter on each load and always hides the progress container, including after
     * loadLibraryTasks(false), where the container was never shown.
     */
    private OnLoadFinished<List<LibraryTask>> libraryTasksLoaded = new OnLoadFinished<List<LibraryTask>>() {
        @Override
        public void loaded(List<LibraryTask> libraryTasks) {
            LibraryItemListAdapter libraryItemListAdapter = new LibraryItemListAdapter(getActivity(), libraryTasks);
            libraryTaskList.setAdapter(libraryItemListAdapter);

            libraryTaskListContainer.setVisibility(View.VISIBLE);
            libraryTaskProgressContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Reloads only when the trimmed text is non-empty and differs from search. For example, typing
     * "pu" and then "pump" gives two loads, and then "pump " trims to "pump" and gives none.
     * Deleting all the text leaves search unchanged, so the last filter stays until the clear
     * button is used.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString().trim();
            if (text.length() > 0 && !text.equals(search)) {
                search = text;
                searchClear.setVisibility(View.VISIBLE);
                // Passing false keeps the current list on screen instead of switching to the
                // progress view on every keystroke.
                loadLibraryTasks(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public TaskLibraryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);

        libraryTaskList = (ListView) rootView.findViewById(R.id.library_task_list);
        // The ListView shows this view whenever the adapter it is given holds no items.
        libraryTaskList.setEmptyView(rootView.findViewById(R.id.library_task_empty));
        libraryTaskList.setOnItemClickListener(libraryTaskListItemClickListener);
        libraryTaskListContainer = rootView.findViewById(R.id.library_task_list_container);
        libraryTaskProgressContainer = rootView.findViewById(R.id.library_task_progress_container);

        packageList = (ListView) rootView.findViewById(R.id.library_package_list);
        // Single choice mode lets setItemChecked highlight only one package at a time.
        packageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        packageList.setOnItemClickListener(packageListItemClickListener);

        searchBox = (EditText) rootView.findViewById(R.id.library_search);
        searchBox.addTextChangedListener(textChangedListener);
        searchBox.setOnEditorActionListener(this);

        searchClear = (ImageView) rootView.findViewById(R.id.library_search_clear);
        searchClear.setOnClickListener(searchClearClickListener);

        packageClear = (ImageView) rootView.findViewById(R.id.library_package_clear);
        packageClear.setOnClickListener(packageClearClickListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        libraryTaskList = null;
        packageList = null;
        searchBox = null;
        searchClear = null;
        packageClear = null;
        libraryTaskListContainer = null;
        libraryTaskProgressContainer = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the package load starts here; the first task load comes from packagesLoaded.
        loadPackages();
    }

    private void loadPackages() {
        new PackageNameLoader(getActivity(), getLoaderManager(), packagesLoaded);
    }

    /**
     * Does nothing when no description is remembered or no package matches, which leaves
     * packageDescription and the checked row as they were. Stops at the first match.
     */
    private void selectLastLibraryPackageDescription(List<Package> packages) {
        String lastLibraryPackageDescription = P2D2.getLastLibraryPackageDescription();
        if (!TextUtils.isEmpty(lastLibraryPackageDescription)) {
            for (Package p : packages) {
                // Case-insensitive match, but packageDescription takes the package's own casing
                // for the query. The matching package's own row is checked.
                if (lastLibraryPackageDescription.equalsIgnoreCase(p.getDescription())) {
                    packageDescription = p.getDescription();
                    int position = packages.indexOf(p);
                    // setSelection scrolls the matched row into view, and setItemChecked
                    // highlights it.
                    packageList.setSelection(position);
                    packageList.setItemChecked(position, true);
                    packageClear.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    private void loadLibraryTasks() {
        loadLibraryTasks(true);
    }

    /**
     * With showProgress true, the list is hidden behind the progress container until
     * libraryTasksLoaded runs. Each call creates a new LibraryTaskLoader with a URI built from the
     * filters at that moment.
     */
    private void loadLibraryTasks(boolean showProgress) {
        if (showProgress) {
            libraryTaskListContainer.setVisibility(View.GONE);
            libraryTaskProgressContainer.setVisibility(View.VISIBLE);
        }
        new LibraryTaskLoader(buildLibraryUri(), getActivity(), getLoaderManager(), libraryTasksLoaded);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard();
        return true;
    }

    /**
     * For example, search "pump" with package "Valves" yields LIBRARY_TASK with
     * ?search=pump&package_description=Valves. When both are empty, the URI is returned without
     * parameters.
     */
    private Uri buildLibraryUri() {
        Uri.Builder builder = Uris.LIBRARY_TASK.buildUpon();

        if (!TextUtils.isEmpty(search)) {
            builder.appendQueryParameter("search", search);
        }

        if (!TextUtils.isEmpty(packageDescription)) {
            builder.appendQueryParameter("package_description", packageDescription);
        }
        return builder.build();
    }

    private void hideKeyboard() {
        ScreenUtils.hideKeyboard(getActivity(), getView());
        searchBox.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }


}
