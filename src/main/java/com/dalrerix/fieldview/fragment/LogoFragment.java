/*
 * Shows the current project's logo in an image view capped at a fraction of the display height,
 * with a bundled drawable as the fallback. loadLogo reads the project through TypedResolver and
 * starts a MediaLoader, whose result goes to the imageLoaded callback. The callback decodes the
 * media bytes to fit the view and its height cap.
 */
package com.dalrerix.fieldview.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.loader.MediaLoader;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.Project;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.List;

public class LogoFragment extends Fragment {

	/**
	 * The logo may take up at most 20% of the display height. For example, a 1920-pixel-tall
	 * display gives a 384-pixel cap.
	 */
	private static final double LOGO_HEIGHT_RATIO = 0.2;

	private ImageView imageView;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_logo, container, false);
		this.imageView = (ImageView) this.view.findViewById(R.id.company_logo);
		this.imageView.setMaxHeight(getLogoMaxHeight());
		return this.view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.view = null;
		this.imageView = null;
	}

	private int getLogoMaxHeight() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return (int) (size.y * LOGO_HEIGHT_RATIO);
	}

	/**
	 * The view must already be created, because the callback draws into imageView and view.
	 */
	public void loadLogo() {
		Project currentProject = getProject();
		new MediaLoader(getActivity(), getLoaderManager(), Long.toString(currentProject.getProjectId()),
				11L, this.imageLoaded);
	}

	private Project getProject() {
		Uri uri = Uris.PROJECT_NAME;
		TypedResolver resolver = new TypedResolver(getActivity().getContentResolver());
		return resolver.get(uri, Project.class);
	}

	public void resetLogo() {
		this.imageView.setImageResource(R.drawable.logo_field_view);
	}

	private OnLoadFinished<List<Media>> imageLoaded = new OnLoadFinished<List<Media>>() {

		@Override
		public void loaded(List<Media> results) {
			if (results.size() > 0) {
				// Each media item with bytes replaces the image set by the one before, so the last
				// decodable item is shown.
				for (Media media : results) {
					if (media.getMedia() != null) {
						try {
							Bitmap bitmap = BitmapUtils.getDownsizedImageFromByteArray(media.getMedia(),
									view.getWidth(), getLogoMaxHeight());
							imageView.setImageBitmap(bitmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}
			}
			else {
				imageView.setImageResource(R.drawable.logo_field_view);
			}
		}
	};

}
