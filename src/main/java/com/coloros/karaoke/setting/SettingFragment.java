/*
 * Settings screen with one switch per app plus a header and a footer. The footer holds the
 * listen-record switch, the more-app link and the descriptions. Data flows from onResume, or from
 * the RulesEngine listener, through viewModel.refreshAppList to the LiveData, then to
 * submitAppList. There the adapter adds header and footer placeholder rows and DiffUtil applies
 * the changes. A user toggle reads the switch, updates the shared AppData in place, reports
 * analytics and calls setAppStatus. The listener is added and removed through RulesEngine.post to
 * pair its registration with the fragment's lifetime.
 */
package com.coloros.karaoke.setting;

import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;
import com.coloros.karaoke.server.RulesEngine;
import com.coui.appcompat.cardlist.COUICardListHelper;
import com.coui.appcompat.couiswitch.COUISwitch;
import com.coui.appcompat.darkmode.COUIDarkModeUtil;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import app.util.AnalyticsReporter;
import app.util.FeatureUtils;
import app.util.Logger;
import app.util.MarketUtils;
import app.util.AppManagerUtils;
import app.util.PackageUtils;
import app.util.KaraokePrefs;

/** The Fragment to show the setting activity. */

public class SettingFragment extends Fragment {
    public COUIRecyclerView appListView;
    public AppListAdapter adapter;
    public AppListDataViewModel viewModel;
    public View headerView;
    public View footerView;

    /**
     * When an app is switched off, its cached row is dropped so the refresh rebuilds it.
     * getActivity may be null once detached, and refreshAppList then returns without work.
     */
    public RulesEngine.AppStateListener switchListener =
            (pkg, isAppSwitchOpen) -> {
                if (viewModel != null) {
                    if (!isAppSwitchOpen) {
                        viewModel.removeAppData(pkg);
                    }
                    viewModel.refreshAppList(getActivity());
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching removal is queued the same way in onDestroy.
        RulesEngine.getInstance().post(this::registerSwitchListener);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Tablets inflate a separate layout.
        final int resId =
                FeatureUtils.isTablet() ? R.layout.fragment_setting_pad : R.layout.fragment_setting;
        View rootView = inflater.inflate(resId, container, false);
        if (getActivity() != null) {
            COUIToolbar toolbar = rootView.findViewById(R.id.toolbar);
            appListView = rootView.findViewById(R.id.setting_rv_app_list);
            if (toolbar != null && appListView != null) {
                // In magic window mode on a tablet, the percent width limit is turned off. The
                // cast requires the list view to be a PercentWidthRecyclerView.
                if (FeatureUtils.isTablet() && AppManagerUtils.isMagicWindowMode(getActivity())
                ) {
                    ((PercentWidthRecyclerView) appListView).setPercentIndentEnabled(false);
                }
                toolbar.setNavigationOnClickListener(this::onBackClick);
                // If the description can't be set, the exception is ignored and the toolbar keeps
                // its default.
                try {
                    toolbar.setNavigationContentDescription(
                            getString(R.string.abc_action_bar_up_description));
                } catch (Exception ignored) {
                }
                COUIDarkModeUtil.setForceDarkAllow(appListView, false);
                appListView.setLayoutManager(
                        new COUILinearLayoutManager(
                                getActivity(),
                                RecyclerView.VERTICAL,
                                false));
                adapter =
                        new AppListAdapter(
                                new DiffUtil.ItemCallback<AppData>() {
                                    @Override
                                    public boolean areItemsTheSame(
                                            @NonNull AppData oldItem, @NonNull AppData newItem) {
                                        boolean result = false;
                                        // Items must share a type. Header and footer placeholders
                                        // match any row of the same type, so they aren't
                                        // recreated. App rows match by package.
                                        if (oldItem.getType() == newItem.getType()) {
                                            result =
                                                    oldItem.getType() != AppData.TYPE_CONTENT
                                                            || TextUtils.equals(
                                                            oldItem.getAppPackage(),
                                                            newItem.getAppPackage());
                                        }
                                        return result;
                                    }

                                    @Override
                                    public boolean areContentsTheSame(
                                            @NonNull AppData oldItem, @NonNull AppData newItem) {
                                        // Only the switch state is compared, so label or icon
                                        // changes alone don't rebind a row. Cached rows are
                                        // reused, so old and new can be the same object, and then
                                        // this returns true.
                                        return oldItem.isSwitchOpen() == newItem.isSwitchOpen();
                                    }
                                });
                setupAppBar(rootView);

                // The views must exist before the adapter gets them, because submitList checks
                // them to add placeholder rows.
                initHeaderFooter();
                adapter.setHeaderView(headerView);
                adapter.setFooterView(footerView);

                appListView.setAdapter(adapter);

                viewModel = ViewModelProviders.of(this).get(AppListDataViewModel.class);
                Logger.debug("SettingFragment", "onCreate:" + savedInstanceState);
                // Observing with the view's lifecycle stops updates once the view is destroyed.
                viewModel.appListLiveData.observe(
                        getViewLifecycleOwner(), this::submitAppList);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("SettingFragment", "onDestroy");
        RulesEngine.getInstance().post(this::unregisterSwitchListener);
        // Clearing the store removes the view model and its row cache along with the fragment.
        getViewModelStore().clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up switch changes made elsewhere.
        viewModel.refreshAppList(getActivity());
    }

    private void openMoreApp(View view) {
        MarketUtils.INSTANCE.launchMarket(getActivity());
    }

    public final float dpToPx(float dp) {
        // Converts using the app context's display metrics. For example, 9.33 dp at density 3 is
        // about 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                KaraokeApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public void setupAppBar(View rootView) {
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_layout);
        // Posted so the app bar is measured first. The list's top padding is the app bar height
        // plus a divider offset, or 0 if the fragment is not added. With clipToPadding off, rows
        // can scroll beneath the bar.
        appBarLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        int offset = 0;
                        if (getContext() != null && isAdded()) {
                            offset =
                                    appBarLayout.getMeasuredHeight()
                                            + getContext()
                                            .getResources()
                                            .getDimensionPixelSize(
                                                    R.dimen
                                                            .divider_width_start_count_offset);
                        }
                        appListView.setPadding(0, offset, 0, 0);
                        appListView.setClipToPadding(false);
                    }
                });
        ViewCompat.setNestedScrollingEnabled(appListView, true);
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void submitAppList(List<AppData> appList) {
        adapter.submitList(appList);
    }

    public final void initHeaderFooter() {
        headerView =
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.setting_header, appListView, false);
        footerView =
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.setting_footer, appListView, false);

        // Devices without pitch change support show the simpler description texts.
        if (!FeatureUtils.isPitchChangeSupported()) {
            TextView listenRecordDescribeTv = footerView.findViewById(R.id.setting_tv_listen_record_describe);
            TextView karaokeDescribeTv = footerView.findViewById(R.id.setting_tv_karaoke_describe);
            listenRecordDescribeTv.setText(R.string.setting_listen_record_describe_simple);
            listenRecordDescribeTv.setContentDescription(getString(R.string.setting_listen_record_describe_simple));
            karaokeDescribeTv.setText(R.string.setting_karaoke_describe_simple);
            karaokeDescribeTv.setContentDescription(getString(R.string.setting_karaoke_describe_simple));
        }

        // 初始化footerView 更多应用
        footerView.findViewById(R.id.setting_tv_more_app).setOnClickListener(this::openMoreApp);
        Group groupMoreApp = footerView.findViewById(R.id.setting_group_more_app);
        // The more-app link shows only when getInitStarted is false and the market package is
        // enabled.
        if (!FeatureUtils.getInitStarted() && PackageUtils.isAppEnabled(getContext(), MarketUtils.MARKET_PACKAGE)) {
            groupMoreApp.setVisibility(View.VISIBLE);
        } else {
            groupMoreApp.setVisibility(View.GONE);
        }
        // 初始化 ListenRecordSame 开关
        COUISwitch coUiSwitch = footerView.findViewById(R.id.setting_switch_listen_record);
        // The checked state is set before the listener is attached, so loading it doesn't save the
        // preference or send an event.
        coUiSwitch.setChecked(new KaraokePrefs().getListenRecordSame());
        coUiSwitch.setOnCheckedChangeListener(this::onListenRecordChanged);

        View settingsListenRecord = footerView.findViewById(R.id.setting_tv_listen_record_layout);
        // The row is silent because the switch plays the click sound through setShouldPlaySound.
        settingsListenRecord.setSoundEffectsEnabled(false);
        settingsListenRecord.setOnClickListener(
                v -> onListenRecordRowClick(settingsListenRecord, coUiSwitch, v));
    }

    private void onListenRecordChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsReporter.reportEvent(
                "event_click_setting_listen_record_same",
                new AnalyticsReporter.EventParams()
                        .put("karaoke_listen_record", String.valueOf(isChecked))
                        .getParams());
        viewModel.setListenRecordSame(getActivity(), isChecked);
    }

    public static void onListenRecordRowClick(
            View settingsListenRecord,
            COUISwitch coUiSwitch,
            View v) {
        // Tapping the row gives haptic feedback and toggles the switch, which triggers
        // onListenRecordChanged.
        settingsListenRecord.performHapticFeedback(302);
        coUiSwitch.setShouldPlaySound(true);
        coUiSwitch.toggle();
    }

    public class AppListAdapter extends ListAdapter<AppData, RecyclerView.ViewHolder> {

        public View headerView;
        public View footerView;

        public AppListAdapter(@NonNull DiffUtil.ItemCallback<AppData> diffCallback) {
            super(diffCallback);
        }

        public void setFooterView(View view) {
            footerView = view;
        }

        public void setHeaderView(View view) {
            headerView = view;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is the view type, so header, footer and app rows each get their own
            // holder.
            return getItem(position).getType();
        }

        @Override
        public void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AppViewHolder) {
                AppData appData = getItem(position);
                ((AppViewHolder) holder).bind(appData);
                // The card position is computed over the app rows alone: the header, when set,
                // is item 0 and the footer, when set, the last item.
                int header = headerView != null ? 1 : 0;
                // Example: a header, 3 apps and a footer make 5 items. The group size is 3, so the
                // app at position 1 is index 0, the first card.
                COUICardListHelper.setItemCardBackground(
                        holder.itemView,
                        COUICardListHelper.getPositionInGroup(
                                getItemCount() - header - (footerView != null ? 1 : 0),
                                position - header));
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case AppData.TYPE_FOOTER: {
                    // The single footer view (and header view below) is wrapped directly, not
                    // inflated per holder.
                    return new HeaderFooterViewHolder(footerView);
                }
                case AppData.TYPE_HEADER: {
                    return new HeaderFooterViewHolder(headerView);
                }
                default: {
                    return new AppViewHolder(parent);
                }
            }
        }

        @Override
        public void submitList(@Nullable List<AppData> list) {
            // Header and footer are shown as placeholder items around the app rows.
            if (list != null) {
                // The list is changed in place. A header is added only when there are apps, while
                // a footer is always added, and its divider is hidden when no apps are listed.
                if (headerView != null && list.size() > 0) {
                    list.add(0, new AppData(AppData.TYPE_HEADER));
                }
                if (footerView != null) {
                    footerView
                            .findViewById(R.id.setting_divider_1)
                            .setVisibility(
                                    list.size() > 0 ? View.VISIBLE : View.GONE);
                    list.add(new AppData(AppData.TYPE_FOOTER));
                }
            }
            super.submitList(list);
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public COUISwitch appSwitch;

        public AppViewHolder(@NonNull ViewGroup parent) {
            super(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.setting_app_list_item, parent, false));
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            // The icon corners are rounded to a 9.33 dp radius by clipping to this outline.
            // setClipToOutline is needed for the clip to apply.
            appIcon.setOutlineProvider(
                    new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(9.33f));
                        }
                    });
            appIcon.setClipToOutline(true);

            appName = itemView.findViewById(R.id.tv_app_name);
            // 为 switch 设置点击监听
            appSwitch = itemView.findViewById(R.id.switch_app_open);
            appSwitch.setOnClickListener(this::onSwitchClick);
            itemView.setSoundEffectsEnabled(false);
            itemView.setOnClickListener(this::onRowClick);
        }

        private void onSwitchClick(View v) {
            onSwitchToggled();
        }

        /**
         * The toggle is followed by a direct call to onSwitchToggled, since the switch's own click
         * listener is not involved here.
         */
        private void onRowClick(View v) {
            itemView.performHapticFeedback(302);
            appSwitch.setShouldPlaySound(true);
            appSwitch.toggle();
            onSwitchToggled();
        }

        public void bind(AppData appData) {
            appIcon.setImageDrawable(appData.getAppIcon());
            appIcon.setContentDescription(appData.getAppName());
            appName.setText(appData.getAppName());
            appSwitch.setChecked(appData.isSwitchOpen());
        }

        public void onSwitchToggled() {
            int position = getAdapterPosition();
            // The adapter position can be stale, so it is checked against the current list, which
            // includes the header placeholder, before indexing.
            if (position == RecyclerView.NO_POSITION
                    || adapter.getCurrentList().size() <= position) {
                return;
            }
            boolean isSwitchOpen = appSwitch.isChecked();
            AppData appData = adapter.getCurrentList().get(position);
            AnalyticsReporter.reportEvent(
                    "event_click_setting_app_switch",
                    new AnalyticsReporter.EventParams()
                            .put("karaoke_app_pkg", appData.getAppPackage())
                            .put(
                                    "karaoke_app_switch",
                                    String.valueOf(isSwitchOpen))
                            .getParams());
            // Updating the cached row in place means the next refresh keeps the new state even
            // before RulesEngine reports it.
            appData.setSwitchOpen(isSwitchOpen);
            viewModel.setAppStatus(getActivity(), appData.getAppPackage(), isSwitchOpen);
        }
    }

    private void registerSwitchListener() {
        RulesEngine.getInstance().addListener(switchListener);
    }

    private void unregisterSwitchListener() {
        RulesEngine.getInstance().removeListener(switchListener);
    }


    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Wraps the one header or footer view so it can take a list position.
         */
        public HeaderFooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
