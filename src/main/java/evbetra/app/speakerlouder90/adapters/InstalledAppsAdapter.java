/*
 * Binds a list of installed apps to RecyclerView rows, each showing an icon, a name, a package
 * name and a checkbox for the app's state. Icons are looked up through the PackageManager at bind
 * time, so the list entries only need to carry names and state. A tap on a row goes to the
 * OnItemClickListener along with the adapter position. The adapter never changes the list or the
 * state itself, so the caller must update the items and notify the adapter before the checkboxes
 * change.
 */
package evbetra.app.speakerlouder90.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.apps.InstalledApp;

import java.util.ArrayList;

public final class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.AppViewHolder> {
   private final OnItemClickListener recyclerViewClickListener;
   /**
    * Held by reference, not copied, so changes the caller makes to this list appear after a notify
    * call.
    */
   private final ArrayList<InstalledApp> list;
   private final PackageManager mPackageManager;
   private final Context context;

   private final void logError(String message, Throwable error) {
      Log.e("InstalledAppsAdapter", message, error);
      FirebaseCrashlytics.getInstance().log("E/InstalledAppsAdapter: " + message);
   }

   public void onBindViewHolder(AppViewHolder holder, int position) {
      this.logError("onBindViewHolder : position = " + position, null);
      // position lies between 0 and getItemCount minus 1, because RecyclerView only binds rows
      // that exist.
      InstalledApp item = this.list.get(position);
      ImageView iconView = holder.getIconView();
      PackageManager packageManager = this.mPackageManager;
      try {
         // Flags 0 ask for the basic ApplicationInfo, which is enough to load the app's icon.
         iconView.setImageDrawable(packageManager.getApplicationIcon(packageManager.getApplicationInfo(item.getPackageName(), 0)));
      } catch (PackageManager.NameNotFoundException e) {
         // A listed package uninstalled since the list was built shows the default icon.
         iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
      }
      holder.getNameView().setText(item.getAppName());
      holder.getPackageView().setText(item.getPackageName());
      // The checkbox is set from the state on every bind, because recycled holders would otherwise
      // keep the previous row's check mark.
      holder.getCheckBox().setChecked(item.getState());
   }

   public int getItemCount() {
      this.logError("getItemCount", null);
      return this.list.size();
   }

   public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      this.logError("onCreateViewHolder", null);
      // The parent is passed so the row gets its layout params but is not attached, because
      // RecyclerView adds the row itself.
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_exclude_app, viewGroup, false);
      return new AppViewHolder(itemView, this.recyclerViewClickListener);
   }

   public InstalledAppsAdapter(Context context, PackageManager mPackageManager, ArrayList<InstalledApp> list, OnItemClickListener recyclerViewClickListener) {
      super();
      this.context = context;
      this.mPackageManager = mPackageManager;
      this.list = list;
      this.recyclerViewClickListener = recyclerViewClickListener;
   }

   public static final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final ImageView iconView;
      private final TextView nameView;
      private final TextView packageView;
      private final CheckBox checkBox;
      private OnItemClickListener clickListener;

      public final ImageView getIconView() {
         return this.iconView;
      }

      public final TextView getNameView() {
         return this.nameView;
      }

      public final TextView getPackageView() {
         return this.packageView;
      }

      public final CheckBox getCheckBox() {
         return this.checkBox;
      }

      public void onClick(View v) {
         // NO_POSITION comes for example while the item is being removed or before layout; clicks
         // then are ignored.
         if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Reports the clicked view and its current position, and the listener maps that
            // position to the list entry.
            this.clickListener.onItemClick(v, this.getAdapterPosition());
         }

      }

      /**
       * The whole row is the click target, not only the checkbox, and the listener is stored here
       * to report those taps.
       */
      public AppViewHolder(View itemView, OnItemClickListener recyclerViewClickListener) {
         super(itemView);
         this.clickListener = recyclerViewClickListener;
         this.iconView = itemView.findViewById(R.id.ivAppIcon);
         this.nameView = itemView.findViewById(R.id.tvAppName);
         this.packageView = itemView.findViewById(R.id.tvPackageName);
         this.checkBox = itemView.findViewById(R.id.cbState);
         itemView.setOnClickListener(this);
      }
   }
}
