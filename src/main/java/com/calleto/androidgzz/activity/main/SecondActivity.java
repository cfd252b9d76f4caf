/*
 * Hosts one of four list screens chosen by the "flag" extra of the starting intent, swapping
 * fragments into the replace_layout container and setting the title to match. The device-check
 * (flag 1) and day-progress (flag 3) screens each pair a list fragment with a filter fragment, and
 * tapping select_layout toggles between the two. A filter fragment hands back its filter map
 * through the confirm callbacks, and the activity stores it and redisplays the list with it. The
 * back key steps from a filter fragment back to its list before it closes the activity.
 */
package com.calleto.androidgzz.activity.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.activity.dayProgress.DayProgressListFragment;
import com.calleto.androidgzz.activity.dayProgress.DayProgressSelectFragment;
import com.calleto.androidgzz.activity.deviceCheck.DeviceCheckListFragment;
import com.calleto.androidgzz.activity.deviceCheck.DeviceCheckSelectFragment;
import com.calleto.androidgzz.activity.deviceUseInfo.DeviceUseInfoListFragment;
import com.calleto.androidgzz.activity.enterRegister.EnReListFragment;
import com.calleto.androidgzz.entity.Project;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the confirm interfaces of both filter fragments, so those fragments report their
 * chosen filters to this activity.
 */
public class SecondActivity extends BaseActivity implements View.OnClickListener ,DeviceCheckSelectFragment.OnDeChkSureClickInterface,DayProgressSelectFragment.OnDayProSureClickInterface{
    private Context context;
    private LinearLayout selectLayout;
    private ImageView backIv;
    private TextView titleTv;
    /**
     * The fragment last passed to setFragment. It is compared by identity against the fields below
     * to decide titles, arguments, toggling and back handling, and it stays null when flag is none
     * of 0 to 3.
     */
    private Fragment curFragment;
    private DeviceUseInfoListFragment deviceUseInfoListFragment;
    private DeviceCheckListFragment deviceCheckListFragment;
    private DeviceCheckSelectFragment deviceCheckSelectFragment;
    private EnReListFragment enReListFragment;
    private DayProgressListFragment dayProgressListFragment;
    private DayProgressSelectFragment dayProgressSelectFragment;
    private Project project;
    /**
     * Fixed by initData from the intent: 0 device use info, 1 device check, 2 EnReListFragment, 3
     * day progress.
     */
    public int flag = 0;
    /**
     * Public so the device-check fragments can reach it. It is replaced wholesale by
     * onChkSureClick, and setFragment adds projectId and isShow to whatever map it holds.
     */
    public Map<String, Object> deviceChkFilterMap = new HashMap<>();
    /**
     * Replaced by onProSureClick and passed unchanged to the day-progress list. No projectId is
     * added to it.
     */
    public Map<String, Object> dayProFilterMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Fragments must exist before initData, because setFragment picks its branch by comparing
        // against these fields.
        initFragment();
        // initViews must also run before initData, which sets selectLayout's visibility and,
        // through setFragment, the title text.
        initViews();
        initData();
    }

    /**
     * Each fragment is created once and reused, so switching between a list and its filter
     * fragment keeps the same instances.
     */
    private void initFragment() {
        deviceUseInfoListFragment = new DeviceUseInfoListFragment();
        deviceCheckListFragment = new DeviceCheckListFragment();
        deviceCheckSelectFragment = new DeviceCheckSelectFragment();
        enReListFragment = new EnReListFragment();
        dayProgressListFragment = new DayProgressListFragment();
        dayProgressSelectFragment = new DayProgressSelectFragment();
    }

    private void initViews() {
        context = this;
        backIv = (ImageView) findViewById(R.id.back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        backIv.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = this.getIntent();
        // The project is required for flags 0 and 1, where setFragment reads project.getId().
        project = (Project) intent.getSerializableExtra("project");
        flag = intent.getIntExtra("flag", 0);
        // These checks are independent ifs on a single value, so at most one branch runs. Any
        // other flag leaves the container empty and selectLayout at its layout default.
        if (flag == 0) {
            selectLayout.setVisibility(View.GONE);
            setFragment(deviceUseInfoListFragment);
        }
        if (flag == 1) {
            selectLayout.setVisibility(View.VISIBLE);
            setFragment(deviceCheckListFragment);
        }
        if (flag == 2) {
            selectLayout.setVisibility(View.GONE);
            setFragment(enReListFragment);
        }
        if (flag == 3) {
            selectLayout.setVisibility(View.VISIBLE);
            setFragment(dayProgressListFragment);
        }
    }

    /**
     * Arguments are set before the replace is committed, so the incoming fragment sees the current
     * filter when it is created. Every call commits a new replace transaction into replace_layout.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // curFragment is assigned first, because every check below compares against it.
        curFragment = fragment;
        if (curFragment == deviceUseInfoListFragment) {
            titleTv.setText("设备使用信息");
            // Device use info always gets a fresh filter holding this project's id and isShow "1".
            Map<String, Object> filterMap = new HashMap<>();
            filterMap.put("projectId", project.getId());
            filterMap.put("isShow", "1");
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) filterMap);
            bundle.putSerializable("project", project);
            curFragment.setArguments(bundle);
        }
        if (curFragment == deviceCheckListFragment || curFragment == deviceCheckSelectFragment) {
            titleTv.setText("设备自检");
            if (curFragment == deviceCheckListFragment) {
                // These puts go into the shared deviceChkFilterMap. After onChkSureClick this is
                // the map the filter fragment returned, so its entries are kept and projectId and
                // isShow are overwritten.
                deviceChkFilterMap.put("projectId",project.getId());
                deviceChkFilterMap.put("isShow", "1");
                Bundle bundle = new Bundle();
                bundle.putSerializable("filter_map", (Serializable) deviceChkFilterMap);
                bundle.putSerializable("project", project);
                curFragment.setArguments(bundle);
            } else{
                // The filter fragment gets only an isShow string, not the current filter map.
                Bundle bundle = new Bundle();
                bundle.putString("isShow", "1");
                curFragment.setArguments(bundle);
            }
        }
        // EnReListFragment only gets a title and no arguments.
        if (curFragment == enReListFragment) {
            titleTv.setText("进场登记");
        }
        if (curFragment == dayProgressListFragment || curFragment == dayProgressSelectFragment) {
            titleTv.setText("日进度记录");
            if (curFragment == dayProgressListFragment) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("filter_map", (Serializable) dayProFilterMap);
                curFragment.setArguments(bundle);
            }
        }
        // replace removes whatever fragment is currently in the container, so only one screen
        // shows at a time.
        fragmentTransaction.replace(R.id.replace_layout, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Clicks on titleTv are registered too, but they fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.select_layout:
                // Only flags 1 and 3 toggle. For flag 0 or 2 the bar is hidden, and a click would
                // do nothing anyway.
                if (flag == 1) {
                    if (curFragment == deviceCheckListFragment) {
                        setFragment(deviceCheckSelectFragment);
                    } else{
                        setFragment(deviceCheckListFragment);
                    }
                }
                if (flag == 3) {
                    if (curFragment == dayProgressListFragment) {
                        setFragment(dayProgressSelectFragment);
                    } else{
                        setFragment(dayProgressListFragment);
                    }
                }
                break;
            // The back icon closes the activity straight away, unlike the back key, which first
            // leaves a filter fragment.
            case R.id.back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by DeviceCheckSelectFragment on confirm. The received map becomes the shared filter,
     * and setFragment then adds projectId and isShow to it before showing the list.
     */
    @Override
    public void onChkSureClick(Map<String, Object> map) {
        deviceChkFilterMap= map;
        setFragment(deviceCheckListFragment);
    }

    /**
     * Called by DayProgressSelectFragment on confirm. The returned map is stored and shown as-is
     * by the day-progress list.
     */
    @Override
    public void onProSureClick(Map<String, Object> map) {
        dayProFilterMap = map;
        setFragment(dayProgressListFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from a filter fragment returns to its list without applying any new filter. From
        // any other screen it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragment == dayProgressSelectFragment) {
                setFragment(dayProgressListFragment);
            } else if (curFragment == deviceCheckSelectFragment) {
                setFragment(deviceCheckListFragment);
            } else {
                ((Activity) context).finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
