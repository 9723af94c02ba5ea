/*
 * Builds the karaoke settings screen as a preference list: one switch per app from
 * AppManagerUtils, an optional "more app" row that opens the market, a listen-record switch and a
 * two-line footer. App install and uninstall events from RulesEngine reach onAppDataChanged, which
 * drops removed rows and asks the ViewModel to reload. The reloaded list comes back through
 * LiveData to onAppListChanged, which rebuilds the whole category. The listener is added in
 * onCreate and removed in onDestroy, both through RulesEngine.getInstance().post. initViews sets
 * up the app bar and toolbar, and each status-bar inset pass re-pads the list below the bar.
 */
package com.coloros.karaoke.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.coloros.karaoke.R
import com.coloros.karaoke.server.RulesEngine
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUIPagerFooterPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUIPreferenceFragment
import com.coui.appcompat.preference.COUISwitchPreference
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import app.util.AnalyticsReporter
import app.util.AppManagerUtils
import app.util.FeatureUtils
import app.util.KaraokePrefs
import app.util.MarketUtils
import app.util.PackageUtils
import app.util.SharedPreferencesUtils

class NewSettingFragment : COUIPreferenceFragment() {
    private lateinit var appListCategory: COUIPreferenceCategory
    private var moreAppPreference: COUIJumpPreference? = null
    private lateinit var viewModel: AppListDataViewModel
    private var appBarLayout: AppBarLayout? = null


    /**
     * Replaced whenever the list is rebuilt. Each switch row holds one of these AppData objects,
     * and updateAppSwitch changes its isSwitchOpen in place.
     */
    private var appDataList = ArrayList<AppData>()
    /**
     * Kept as a field so that addListener and removeListener receive the same instance.
     */
    private val dataChangeListener = RulesEngine.AppStateListener { pkg, registered ->
        onAppDataChanged(pkg, registered)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration runs through RulesEngine's post rather than directly in onCreate.
        RulesEngine.getInstance().post {
            addDataListener()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.setting_preference_list)
        appDataList = AppManagerUtils.getAllAppData(context)
        val preference = findPreference<Preference>("key_app_list")
        appListCategory = preference!! as COUIPreferenceCategory
        // With no apps, the category stays visible only on a non-tablet with the more-app flag on,
        // so the more-app row alone can still show. On a tablet it is hidden whatever the flag
        // says.
        if (appDataList.isNotEmpty()) {
            appListCategory.isVisible = true
            appListCategory.removeAll()
            for (data in appDataList) {
                val appPreference = createAppPreference(data)
                appListCategory.addPreference(appPreference)
            }
        } else {
            if (FeatureUtils.isTablet() || !SharedPreferencesUtils.isMoreAppEnabled(context)) {
                appListCategory.isVisible = false
            }
        }
        // The more-app row needs a non-tablet device and an enabled market package. It is appended
        // after every app row, and its visibility follows the stored flag.
        if (!FeatureUtils.isTablet() && PackageUtils.isAppEnabled(context, MarketUtils.MARKET_PACKAGE)) {
            moreAppPreference = createMoreAppPreference()
            moreAppPreference?.run {
                isVisible = SharedPreferencesUtils.isMoreAppEnabled(context)
                appListCategory.addPreference(this)
            }
        }
        val listenRecordPreference: COUISwitchPreference? = findPreference("key_listen_record")
        listenRecordPreference?.let {
            it.isChecked = KaraokePrefs().listenRecordSame
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, any ->
                onListenRecordChanged(preference, any)
            }
        }
        val settingDescribePreference: COUIPagerFooterPreference? = findPreference("key_setting_tip_new")
        settingDescribePreference?.let {
            it.summary = "\b•\b\b\b${it.context.getString(
                R.string.setting_karaoke_describe_new
            )}\n" +
                    "\b•\b\b\b${it.context.getString(
                        R.string.setting_karaoke_tip_new
                    )}"
        }
        // The superclass is called only after every preference has been added and set up.
        super.onCreatePreferences(savedInstanceState, rootKey)
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val rv = inflater.inflate(R.layout.coui_preference_percent_recyclerview, parent, false) as COUIPercentWidthRecyclerView
        rv.apply {
            setPercentIndentEnabled(true)
            setIsParentChildHierarchy(true)
            setEnablePointerDownAction(false)
            layoutManager = onCreateLayoutManager()
        }
        // Stops the platform from force-darkening this list.
        rv.setForceDarkAllowed(false)
        return rv
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ViewModel and its observer are set up before super.onCreateView builds the view. The
        // observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(AppListDataViewModel::class.java)
        viewModel.appListLiveData.observe(viewLifecycleOwner, Observer<List<AppData>> { this.onAppListChanged(it) })
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.also { initViews(it) }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RulesEngine.getInstance().post {
            removeDataListener()
        }
        // A configuration change keeps the ViewModel for the recreated fragment.
        if (activity?.isChangingConfigurations != true) {
            // Clearing the store releases the ViewModel only when the fragment is leaving for
            // good.
            viewModelStore.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the more-app flag each time the screen resumes, so its value can change while
        // the fragment is in the background.
        updatePreferenceVisibility(SharedPreferencesUtils.isMoreAppEnabled(context))
    }

    private fun createAppPreference(
        data: AppData
    ): COUISwitchPreference {
        val appPreference = COUISwitchPreference(context).apply {
            isChecked = data.isSwitchOpen
            // Not persistent, so the switch writes nothing to preference storage itself. The new
            // state goes only through onAppSwitchChanged to the ViewModel.
            isPersistent = false
            icon = data.appIcon
            title = data.appName
            // The key is the package name, so onAppDataChanged can find this row with
            // findPreference(pkg) and remove it on uninstall.
            key = data.appPackage
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, value ->
                onAppSwitchChanged(data, pref, value)
            }
            setBorderRectRadius(R.dimen.border_rect_radius)
        }
        return appPreference
    }

    private fun createMoreAppPreference(): COUIJumpPreference {
        val morePreference = COUIJumpPreference(context).apply {
            title = getString(R.string.setting_more_app)
            key = "key_more_app"
            onPreferenceClickListener = Preference.OnPreferenceClickListener { onMoreAppClicked(it) }
        }
        return morePreference
    }

    /**
     * Showing always makes the category visible. Hiding hides the category only when there are no
     * apps, so app rows stay on screen. For example, with three apps and false, visibleTarget is
     * null, the category is unchanged and only the more-app row is hidden.
     */
    private fun updatePreferenceVisibility(isVisible: Boolean) {
        val visibleTarget: Preference?
        when {
            isVisible -> visibleTarget = appListCategory
            else -> {
                if (AppManagerUtils.getAllAppData(context).isEmpty()) {
                    visibleTarget = appListCategory
                } else {
                    visibleTarget = null
                }
            }
        }
        // A null target leaves the category's visibility unchanged.
        visibleTarget?.isVisible = isVisible
        moreAppPreference?.also {
            if (it.isVisible != isVisible) {
                it.isVisible = isVisible
            }
        }
    }

    private fun onListenRecordChanged(preference: Preference, any: Any): Boolean {
        AnalyticsReporter.reportEvent("event_click_setting_listen_record_same", AnalyticsReporter.EventParams().put("karaoke_listen_record", "$any")
            .params
        )
        // The new value from a switch is a Boolean. Returning true lets the switch keep its new
        // checked state.
        val isRecord: Boolean = any as Boolean
        viewModel.setListenRecordSame(activity, isRecord)
        return true
    }

    private fun onAppSwitchChanged(data: AppData, pref: Preference?, value: Any?): Boolean {
        val isEnable: Boolean = value as Boolean
        updateAppSwitch(data, isEnable)
        return true
    }

    private fun onAppListChanged(appList: List<AppData>?) {
        // A null or empty list takes the same path as an empty one.
        var showList = appList?.isNotEmpty() == true
        if (showList) {
            appListCategory.isVisible = true
            // This cast needs the LiveData to deliver an ArrayList.
            appDataList = appList as ArrayList<AppData>
            // Every old row is dropped, including the more-app row. That is why the more-app row
            // is created again below.
            appListCategory.removeAll()
            for (data in appDataList) {
                val appPreference = createAppPreference(data)
                appListCategory.addPreference(appPreference)
            }
            if (!FeatureUtils.isTablet() && PackageUtils.isAppEnabled(context, MarketUtils.MARKET_PACKAGE)) {
                moreAppPreference = createMoreAppPreference()
                moreAppPreference?.run {
                    isVisible = SharedPreferencesUtils.isMoreAppEnabled(context)
                    appListCategory.addPreference(this)
                }
            }

        } else {
            // Same empty-list rule as in onCreatePreferences. In that case the category's existing
            // rows are not cleared.
            if (FeatureUtils.isTablet() || !SharedPreferencesUtils.isMoreAppEnabled(context)) {
                appListCategory.isVisible = false
            }
        }
    }

    private fun onMoreAppClicked(preference: Preference?): Boolean {
        MarketUtils.launchMarket(activity)
        return true
    }

    private fun onAppDataChanged(
        pkg: String?,
        registered: Boolean
    ) {
        // Only a removal drops the data and its row. The list is reloaded for every change, and
        // the reload reaches onAppListChanged through the LiveData.
        if (!registered) {
            // The package is passed to removeAppData even if it is null. Only the row lookup below
            // needs a non-empty name.
            viewModel.removeAppData(pkg)
            if (!pkg.isNullOrEmpty()) {
                val preference = findPreference<Preference>(pkg)
                preference?.let {
                    appListCategory.removePreference(it)
                }
            }
        }
        // Called for every event, registered or not.
        viewModel.refreshAppList(activity)
    }

    private fun updateAppSwitch(data: AppData, isEnable: Boolean) {
        val extData = AnalyticsReporter.EventParams().put("karaoke_app_pkg", data.appPackage)
            .put("karaoke_app_switch", isEnable.toString()).params
        AnalyticsReporter.reportEvent("event_click_setting_app_switch", extData)
        // Keeps the shared AppData in step with the switch before the new state is handed to the
        // ViewModel.
        data.isSwitchOpen = isEnable
        viewModel.setAppStatus(activity, data.appPackage, isEnable)
    }

    private fun removeDataListener() {
        RulesEngine.getInstance().removeListener(dataChangeListener)
    }

    /**
     * One shared Runnable, so removeCallbacks can cancel a pending update before the next one is
     * posted.
     */
    private val listPaddingUpdater = Runnable {
        adjustListPaddingTop()
    }


    /**
     * Pads the app bar by the status-bar height, ignoring visibility, so the padding stays when
     * the bar is hidden. Repeated inset passes collapse into one posted update. It runs after the
     * layout pass, when the app bar's measuredHeight includes the new padding.
     */
    private fun applyStatusBarInset(v: View, insets: WindowInsets): WindowInsets {
        v.setPadding(
            0,
            insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top, 0, 0
        )
        v.removeCallbacks(listPaddingUpdater)
        v.post(listPaddingUpdater)
        return insets
    }

    private fun onBackClicked(v: View) {
        val activity = requireActivity()
        activity.finish()
    }

    private fun onSettingMenuClicked(toolbar: COUIToolbar, menuItem: MenuItem): Boolean {
        startActivity(
            Intent(
                toolbar.context,
                PreferenceSettingActivity::class.java
            )
        )
        return true
    }

    // Pushes the list below the app bar so its content starts under the toolbar.
    private fun adjustListPaddingTop() {
        // Falls back to 0 when the fragment is detached or has no context.
        val paddingTop = if (context != null && isAdded) {
            appBarLayout?.measuredHeight ?: 0
        } else 0
        if (this.listView != null) {
            listView.apply {
                setPadding(0, paddingTop, 0, 0)
                // With clipToPadding off, rows scroll into the padded area under the app bar
                // instead of being cut off at the padding edge.
                clipToPadding = false
                // Scrolls by minus the padding, toward the start of the list.
                scrollBy(0, -paddingTop)
                ViewCompat.setNestedScrollingEnabled(this, true)
            }
        }
    }

    private fun initViews(
        view: View
    ) {
        appBarLayout = view.findViewById<AppBarLayout?>(R.id.appbar_layout)?.apply {
            // The inset listener applies the status-bar padding itself instead of the
            // system-window fitting.
            fitsSystemWindows = false
            setOnApplyWindowInsetsListener { v, insets ->
                applyStatusBarInset( v, insets)
            }
        }
        view.findViewById<COUIToolbar>(R.id.toolbar).apply {
            if (FeatureUtils.isTablet()) {
                // Tablets get a fixed minimum toolbar height.
                minimumHeight = resources.getDimensionPixelSize(R.dimen.color_62_dp)
            }
            setBackgroundColor(resources.getColor(android.R.color.transparent, null))
            setNavigationIcon(R.drawable.coui_back_arrow)
            setNavigationOnClickListener { view ->
                onBackClicked(view)
            }
            title = getString(R.string.app_name)
            // The settings menu item, which opens PreferenceSettingActivity, appears only on a
            // non-tablet with the market-app flag on.
            if (!FeatureUtils.isTablet() && SharedPreferencesUtils.isMarketAppEnabled(context)) {
                inflateMenu(R.menu.fragment_setting_menu)
                val settingItem = menu.findItem(R.id.menu_setting_item)
                visibility = View.VISIBLE
                settingItem.setOnMenuItemClickListener {
                    onSettingMenuClicked(this, it)
                }
            }
        }
    }

    private fun addDataListener() {
        RulesEngine.getInstance().addListener(dataChangeListener)
    }
}
