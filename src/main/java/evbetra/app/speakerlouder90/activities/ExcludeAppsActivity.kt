/*
 * Shows a searchable, checkable list of the launchable installed apps and keeps it in step with
 * the list saved under "exclude_list". onCreate sets up the preferences, the locale, the views and
 * the adapter, then loads the apps on a background coroutine. The load merges in saved user edits,
 * sorts the apps and saves the result. Changes to "exclude_list" in the "app_session" preferences
 * reach onSharedPreferenceChanged, which rebuilds allApps and filteredApps from storage and
 * reapplies the search query. Row taps and the select-all box change both lists and save allApps.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SearchView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics

import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.adapters.InstalledAppsAdapter
import evbetra.app.speakerlouder90.adapters.OnItemClickListener
import evbetra.app.speakerlouder90.apps.InstalledApp
import evbetra.app.speakerlouder90.utils.CommonFunc
import evbetra.app.speakerlouder90.utils.SessionManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.Locale

class ExcludeAppsActivity : AppCompatActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    private var prefsManager : SessionManager ?= null
    private var prefs : SharedPreferences ?= null
    private var locale: Locale ?= null
    private var searchView : SearchView ?= null
    private var selectAllCheckBox : CheckBox ?= null
    private var recyclerView : RecyclerView ?= null
    private var adapter : InstalledAppsAdapter ?= null
    private var progressDialog : AlertDialog ?= null
    /**
     * Every launchable app found, sorted by name; it is the list that gets saved and that the
     * select-all box checks.
     */
    private var allApps = arrayListOf<InstalledApp>()
    /**
     * The apps that match the search; the adapter is built with this list object, so it is always
     * cleared and refilled in place rather than reassigned.
     */
    private var filteredApps = arrayListOf<InstalledApp>()

    override fun onCreate(savedInstanceState : Bundle ?) {
        logMessage("onCreate" , null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exclude_apps)
        // initUtils must run first: the load in setUpViews needs prefsManager, and the registered
        // listener is what refreshes the lists after saving.
        initUtils()
        setUpViews()
    }

    /**
     * Returns the isUserEdited flag, not the state, of the first saved entry with this package
     * name; it returns false for an empty list or an absent package.
     */
    private fun isAppSelected(packageName : String , list : ArrayList<InstalledApp>) : Boolean {
        for(app in list) {
            if(app.packageName == packageName)
                return app.isUserEdited
        }
        return false
    }
    @SuppressLint("QueryPermissionsNeeded")
    private fun loadInstalledApps() {
        logMessage("getInstalledApps" , null)
        if(!progressDialog!!.isShowing) {
            progressDialog?.show()
        }
        // GlobalScope is not tied to the activity's lifecycle, which is why the dismiss below also
        // checks isFinishing.
        GlobalScope.launch {
            allApps.clear()
            var selectedApps = prefsManager?.getList("exclude_list" , InstalledApp::class.java) ?: arrayListOf()
            var remoteConfigAppsList = prefsManager?.getString("remote_config_apps_list")
            // Get the list of installed apps - filter for launchable apps.
            val packageManager: PackageManager = packageManager
            val installedAppsList: List<ApplicationInfo> =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            for (appInfo in installedAppsList) {
                val appName: String = packageManager.getApplicationLabel(appInfo).toString()
                val packageName: String? = appInfo.packageName
                // Only add apps that can be launched (i.e. come with a launcher intent)
                if (packageName != null && packageName != this@ExcludeAppsActivity.packageName && packageManager.getLaunchIntentForPackage(
                        packageName
                    ) != null
                ) {
                    // Before the remote config callback stores it, "remote_config_apps_list" reads
                    // as its first-run value, an empty list.
                    allApps.add(InstalledApp(appName , packageName , CommonFunc.isAppEnabled(packageName, selectedApps, remoteConfigAppsList!!),
                        isAppSelected(packageName , selectedApps)
                    ))
                }
            }
            // Sorting before the copy means filteredApps also starts in name order.
            allApps.sortWith(AppNameComparator)
            filteredApps.clear()
            filteredApps.addAll(allApps)
            // Saving writes the merged list back, which can fire onSharedPreferenceChanged and
            // rebuild both lists from storage.
            prefsManager?.putList("exclude_list" , allApps)
            // The adapter and the dialog are views, so they must be touched on the main thread.
            runOnUiThread {
                adapter?.notifyDataSetChanged()
                if(progressDialog!!.isShowing && !isFinishing)
                    progressDialog?.dismiss()
                updateSelectAllCheckBox()
            }
        }
    }

    /**
     * True only when every app's state is true; for an empty list it is also true, which
     * updateSelectAllCheckBox avoids by returning early.
     */
    private fun areAllSelected() : Boolean {
        logMessage("isAllSelected" , null)
        allApps.forEach {
            if(!it.state)
                return false
        }
        return true
    }

    private fun initUtils() {
        logMessage("initUtils" , null)
        prefsManager = SessionManager.getInstance(this)
        prefs = getSharedPreferences("app_session" , MODE_PRIVATE)
        prefs?.registerOnSharedPreferenceChangeListener(this)
        // Uses the system locale rather than the app's; from Android N the first entry of the
        // locale list is taken. It is used only to lowercase text for search.
        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //get the current system locale
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    private fun logMessage(message : String , e : Throwable ?) {
        // The exception, if any, goes only to logcat; Crashlytics gets just the message as a
        // breadcrumb.
        Log.e("ExcludeAppsActivity" , message , e)
        FirebaseCrashlytics.getInstance().log("E/ExcludeAppsActivity: $message")
    }

    private fun setUpViews() {
        logMessage("setUpViews" , null)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        recyclerView = findViewById(R.id.recyclerView)
        // The dialog must exist before loadInstalledApps, which dereferences it with !!.
        progressDialog = CommonFunc.createLoadingDialog(this,getString(R.string.loading_wait))
        // The adapter is set before the load so that the load's notifyDataSetChanged has a target.
        setUpAdapter()
        loadInstalledApps()
    }

    private fun setUpAdapter() {
        CommonFunc.addDivider(this,recyclerView!!)
        adapter = InstalledAppsAdapter(this, packageManager, filteredApps, object : OnItemClickListener {
            override fun onItemClick(view: View , position: Int) {
                logMessage("installedAppsAdapter : onItemClick : position = $position" , null)
                CommonFunc.onPrimaryClick(this@ExcludeAppsActivity)
                // The position is an index into filteredApps, the list shown, not into allApps.
                filteredApps[position].state = !filteredApps[position].state
                filteredApps[position].isUserEdited = true
                // Copies the toggle to every allApps entry with the same package and name, so the
                // saved list reflects the tap even while a search is active.
                for(i in 0 until allApps.size) {
                    if(allApps[i].packageName == filteredApps[position].packageName && allApps[i].appName == filteredApps[position].appName) {
                        allApps[i].state = filteredApps[position].state
                        allApps[i].isUserEdited = true
                    }
                }
                adapter?.notifyItemChanged(position)
                // Saves the change at once; the listener then reloads the lists from storage.
                prefsManager?.putList("exclude_list" , allApps)
                updateSelectAllCheckBox()
            }
        })
        recyclerView?.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        logMessage("onCreateOptionsMenu" , null)
        menuInflater.inflate(R.menu.exclude_apps_menu, menu)
        // The menu may be created after the load has finished, so the select-all box is updated at
        // the end of this method.
        searchView = menu!!.findItem(R.id.item_search).actionView as SearchView
        selectAllCheckBox = menu.findItem(R.id.item_check_all).actionView as CheckBox
        searchView?.queryHint = getString(R.string.hint_search_apps)
        // getIdentifier looks up the platform view id by name at runtime; if it returns 0,
        // findViewById gives null and the styling is skipped.
        val searchEditText = searchView?.findViewById<EditText>(resources.getIdentifier("android:id/search_src_text", null, null))
        searchEditText?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.white)
        val searchPlate = searchView?.findViewById<ViewGroup>(resources.getIdentifier("android:id/search_plate", null, null))
        searchPlate?.setBackgroundResource(R.drawable.bg_search_view)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                logMessage("onQueryTextSubmit : query = $query" , null)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                logMessage("onQueryTextChange : query = $query" , null)
                filteredApps.clear()
                // Case-insensitive match on name or package; the query "cam" matches both "Camera"
                // and "com.android.camera". An empty query keeps every app.
                filteredApps.addAll(allApps.filter { item ->
                    item.appName.lowercase(this@ExcludeAppsActivity.locale!!).contains(query.lowercase(this@ExcludeAppsActivity.locale!!)) || item.packageName.lowercase(this@ExcludeAppsActivity.locale!!).contains(query.lowercase(this@ExcludeAppsActivity.locale!!)) })
                adapter?.notifyDataSetChanged()
                return false
            }
        })

        selectAllCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView.isPressed) {
                CommonFunc.onPrimaryClick(this@ExcludeAppsActivity)
                filteredApps.forEach {
                    it.state = isChecked
                    it.isUserEdited = true
                }
                // Select-all applies to every app, not only the ones the current search shows.
                allApps.forEach {
                    it.state = isChecked
                    it.isUserEdited = true
                }
                adapter?.notifyDataSetChanged()
                prefsManager?.putList("exclude_list" , allApps)
            }
        }
        updateSelectAllCheckBox()
        return super.onCreateOptionsMenu(menu)
    }

    private fun updateSelectAllCheckBox() {
        logMessage("updateSelectAllCheckBox" , null)
        // Skips the update while the menu is not yet created, or while the list is empty, so the
        // box is not shown as checked with no apps.
        if(selectAllCheckBox == null || allApps.isEmpty())
            return
        selectAllCheckBox?.isChecked = areAllSelected()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences ?, key: String ?) {
        logMessage("onSharedPreferenceChanged : key = $key" , null)
        when(key) {
            "exclude_list" -> {
                // Reloads from storage, so allApps holds the saved objects and filteredApps is
                // re-filtered from them.
                allApps.clear()
                allApps.addAll(prefsManager?.getList("exclude_list" , InstalledApp::class.java) ?: arrayListOf())
                filteredApps.clear()
                // The menu (and its search view) may not exist yet when the first load saves the
                // list; the query is lowercased like the names, as in onQueryTextChange.
                val query = (searchView?.query ?: "").toString().lowercase(this@ExcludeAppsActivity.locale!!)
                filteredApps.addAll(allApps.filter { item ->
                    item.appName.lowercase(this@ExcludeAppsActivity.locale!!).contains(query) || item.packageName.lowercase(this@ExcludeAppsActivity.locale!!).contains(query) })
                adapter?.notifyDataSetChanged()
                updateSelectAllCheckBox()
            }
        }
    }
}
