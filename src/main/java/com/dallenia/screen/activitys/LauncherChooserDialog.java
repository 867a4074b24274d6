/*
 * Lists home-screen activities in a dialog and reports the user's pick to the host activity. The
 * list comes in as ResolveInfo entries, and a private ArrayAdapter draws each one as a label and
 * icon row. On a tap, the chosen package is resolved again with a HOME-category intent to find its
 * activity class name. The package and class are passed to the host through IPackagePosition, the
 * home-screen setting is turned on, and the dialog closes.
 */
package com.dallenia.screen.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallenia.R;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.lock_utility.IPackagePosition;

import java.util.List;

public class LauncherChooserDialog extends Dialog {

	private ListView list_launcher;
	private List<ResolveInfo> pkgAppsList;
	private Activity context;
	/**
	 * Same object as context, seen through the callback interface; the host activity must
	 * implement IPackagePosition or the cast in the constructor throws ClassCastException.
	 */
	private IPackagePosition iPackagePosition;

	public LauncherChooserDialog(Activity context, List<ResolveInfo> pkgAppsList) {
		super(context);
		this.pkgAppsList = pkgAppsList;
		this.context	=	context;
		iPackagePosition = (IPackagePosition) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_launcher_dialog);
		initView();
		onItemClick();
	}

	private void initView() {
		list_launcher	=	(ListView) findViewById(R.id.list_launcher_1);
		// The adapter reads from the same list instance as pkgAppsList, so list positions in the
		// click handler match the rows shown.
		list_launcher.setAdapter(new LauncherAdaptter(this.getContext(), pkgAppsList));
	}

	private void onItemClick() {
		list_launcher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's package is resolved again with a MAIN/HOME intent restricted to
				// that package, because the callback needs the concrete activity class name and
				// not just the package.
				String pachage_name	=	pkgAppsList.get(position).activityInfo.applicationInfo.packageName;
				Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
				intentToResolve.addCategory(Intent.CATEGORY_HOME);
				intentToResolve.setPackage(pachage_name);
				ResolveInfo ri	=	context.getPackageManager().resolveActivity(intentToResolve, 0);
				iPackagePosition.onPackageSelected(pachage_name,ri.activityInfo.name);
				// Records the home-screen setting as enabled before the dialog closes; the
				// callback above has already received the package and class.
				CommonLockUtility.setHomeScreenSettings(true,context);
				LauncherChooserDialog.this.dismiss();
				
				 iPackagePosition.onPackageSelected(ri.activityInfo.applicationInfo.
							packageName, ri.activityInfo.name);
			}
		});
	}
	/**
	 * Binds each ResolveInfo to a launcher_row view. The superclass gets resource id 0 because
	 * getView is overridden and inflates the row itself.
	 */
	private static class LauncherAdaptter extends ArrayAdapter<ResolveInfo> {
		private PackageManager packageManager;
		private List<ResolveInfo> resolverlist;
		private LayoutInflater layoutInflater;

		public LauncherAdaptter(Context context, List<ResolveInfo> resolverlist) {
			super(context, 0, resolverlist);
			this.packageManager	=	context.getPackageManager();
			this.resolverlist	=	resolverlist;
			this.layoutInflater	=	(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view	=	convertView;
			ViewHolder viewHolder;
			// Inflates and tags a new row only when no recycled view is given; recycled rows reuse
			// their ViewHolder from the tag and skip the findViewById lookups.
			if(view == null){
				view		=	layoutInflater.inflate(R.layout.launcher_row, parent, false);
				viewHolder	=	new ViewHolder(view);
				view.setTag(viewHolder);
			}else{
				viewHolder	=	(ViewHolder) view.getTag();
			}
			ResolveInfo resolveInfo	=	resolverlist.get(position);
			// Label and icon are loaded through PackageManager every time a row is bound, so
			// nothing is cached between scrolls.
			viewHolder.txt_name.setText(resolveInfo.activityInfo.loadLabel(packageManager));
			viewHolder.img_logo.setImageDrawable(resolveInfo.activityInfo.loadIcon(packageManager));
			return view;
		}
		
		private static class ViewHolder{
			private TextView txt_name;
			private ImageView img_logo;

			public ViewHolder(View v) {
				txt_name = (TextView) v.findViewById(R.id.txt_name);
				img_logo = (ImageView) v.findViewById(R.id.img_logo);
			}
		}
	}
}
