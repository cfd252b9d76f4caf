/*
 * Shows the devices of one construction project passed in by the list fragment. The user can scan
 * new device serial numbers and register them on the server, or switch into a delete mode, tick
 * devices and delete them. Both list adapters share one device list, so adding, removing or
 * ticking an entry shows in whichever adapter is attached. The labels of the select-all and save
 * buttons double as the mode: onClick reads them to decide what a press means, and httpRequest
 * resets them after a delete. On leaving, a static flag in Constant tells the list fragment
 * whether to reload.
 */
package com.calleto.androidgzz.activity.enterRegister;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.adapter.enterRegister.EnReDetailDeleteListAdapter;
import com.calleto.androidgzz.adapter.enterRegister.EnReDetailListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.EnterRegisterDevice;
import com.calleto.androidgzz.entity.EnterRegisterProject;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 进场登记列表详情Activity
 */
public class EnReListDeatilActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private EnterRegisterProject enterRegisterProject;
    /**
     * Backing list for both adapters. Scanned devices are inserted at its head and deleted ones
     * are removed from it, and positions in onItemClick index straight into it.
     */
    private List<EnterRegisterDevice> enterRegisterDeviceList;
    private List<EnterRegisterDevice> addEnterRegisterDeviceList;
    private ListView enreDetailLv;
    private EnReDetailListAdapter enReDetailListAdapter;
    private EnReDetailDeleteListAdapter enReDetailDeleteListAdapter;
    private Button selectAllBtn, cancleBtn,saveBtn;
    private ImageView scanerIv, backIv;
    private TextView projectNameTv;
    /**
     * Flipped on every select-all press in delete mode, so presses alternate between ticking and
     * unticking all devices. Cancelling delete mode does not reset it.
     */
    private boolean isSelectAll = false;
    /**
     * Shared by both requests, and each request overwrites the same two keys before posting.
     */
    private HashMap<String, Object> paramsMap = new HashMap<>();
    /**
     * Becomes 1 once a server delete succeeds, and decides on back press whether the list fragment
     * is told to reload.
     */
    private int refreshCode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enre_list_detail);
        initViews();
        initData();
    }


    private void initViews() {
        context = EnReListDeatilActivity.this;
        projectNameTv = (TextView) findViewById(R.id.project_name_tv);
        enreDetailLv = (ListView) findViewById(R.id.enre_detatil_list);
        selectAllBtn = (Button) findViewById(R.id.select_all_btn);
        cancleBtn = (Button) findViewById(R.id.cancle_btn);
        saveBtn = (Button) findViewById(R.id.save_btn);
        scanerIv = (ImageView) findViewById(R.id.scaner_iv);
        backIv = (ImageView) findViewById(R.id.back_iv);

        selectAllBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        scanerIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    private void initData() {
        addEnterRegisterDeviceList = new ArrayList<>();
        Intent intent = getIntent();
        // Expects a Serializable project under the same key the list fragment uses when it opens
        // this screen.
        enterRegisterProject = (EnterRegisterProject) intent.getExtras().getSerializable("enterRegisterProject");
        enterRegisterDeviceList = enterRegisterProject.getDeviceData();
        projectNameTv.setText(enterRegisterProject.projectName);
        enReDetailListAdapter = new EnReDetailListAdapter(context);
        enReDetailListAdapter.setData(enterRegisterDeviceList);
        enreDetailLv.setAdapter(enReDetailListAdapter);
        // Built over the same list as the normal adapter, but only attached to the ListView when
        // delete mode starts.
        enReDetailDeleteListAdapter = new EnReDetailDeleteListAdapter(context);
        enReDetailDeleteListAdapter.setData(enterRegisterDeviceList);
        enreDetailLv.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Button labels act as the mode. In normal mode the select-all button reads 删除 and the
        // save button reads 新设备进场; in delete mode they read 全选 and 确认删除.
        switch (view.getId()) {
            case R.id.select_all_btn:
                 // The first press only enters delete mode, hiding the scanner icon and swapping
                 // in the checkbox adapter. Later presses toggle ticking all devices.
                 if(selectAllBtn.getText().equals("删除"))
                 {
                     scanerIv.setVisibility(View.GONE);
                     enreDetailLv.setAdapter(enReDetailDeleteListAdapter);
                 }
                else
                 {
                     CustomToast.showToast(context,"全选");
                     selectAll();
                 }
                // Runs for both branches and puts the buttons into their delete-mode labels, so
                // the next press takes the select-all branch.
                cancleBtn.setVisibility(View.VISIBLE);
                selectAllBtn.setText("全选");
                saveBtn.setText("确认删除");
                break;
            case R.id.scaner_iv:
                JumpIntent();
                break;
            case R.id.cancle_btn:
                cancleBtn.setVisibility(View.GONE);
                scanerIv.setVisibility(View.VISIBLE);
                selectAllBtn.setText("删除");
                saveBtn.setText("新设备进场");
                // Ticks set while in delete mode stay on the devices after cancelling.
                enreDetailLv.setAdapter(enReDetailListAdapter);
                break;
            case R.id.save_btn:
                // Chooses the request from the save button label: 0 deletes the ticked devices, 1
                // registers the scanned ones.
                if(saveBtn.getText().equals("确认删除"))         //确认删除
                {
                    httpRequest(0);
                }else
                {
                    httpRequest(1);
                }

                break;
            case R.id.back_iv:
                // The static flag is read by the list fragment's onStart, where 1 makes it reload
                // from page 1 and -1 leaves its list as it is.
                if(refreshCode==1)
                {
                    Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE=1;
                }
                else
                {
                    Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE=-1;
                }
                ((Activity) context).finish();

                break;
        }
    }
    /**
     * Every call inverts isSelectAll and writes it to each device, so the first call ticks all and
     * the second unticks all, whatever single ticks were made by hand in between.
     */
    private void selectAll()
    {
        isSelectAll =!isSelectAll;

        for (EnterRegisterDevice enterRegisterDevice: enterRegisterDeviceList) {
            if (isSelectAll) {
                enterRegisterDevice.setSelect(true);
                }
            else
            {
                enterRegisterDevice.setSelect(false);
            }
        }
        enReDetailDeleteListAdapter.setData(enterRegisterDeviceList);
        enReDetailDeleteListAdapter.notifyDataSetChanged();
    }
    /**
     * Asks for the camera permission through the grant library and only opens the scanner once it
     * is granted; a denial does nothing.
     */
    private void JumpIntent() {

            //申请相机权限
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onGranted() {

                    //开启扫描界面
                    Intent intent = new Intent(context, EnReListDeatilScanerActivity.class);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onDenied(String permission) {

                }
            });
        }

    /**
     *
     * @param requestCode The request code passed in {@link Activity#requestPermissions(String[], int)}
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions. Never null.
     *     回调方法实现
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's answer to the grant library, so the onGranted or onDenied callback
        // given in JumpIntent gets invoked.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan from the scanner started with code 1 is handled; any other result
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode==1) {
            String result = data.getStringExtra("result");
            LogUtil.i("aa","result="+result);
            // A serial number already in the list, whether it came from the server or an earlier
            // scan, is rejected with a toast and nothing is added.
            for (EnterRegisterDevice enterRegisterDevice : enterRegisterDeviceList) {
                if(enterRegisterDevice.deviceID.equals(result))
                {
                    CustomToast.showToast(context,"扫描的SN号已经存在");
                    return;
                }
            }
            addEnterRegisterDeviceList.add(new EnterRegisterDevice(result,true,"0"));
            // The displayed entry is a separate object inserted at position 0, so the scan shows
            // at the top of the list.
            enterRegisterDeviceList.add(0,new EnterRegisterDevice(result,true,"0"));
            enReDetailListAdapter.setData(enterRegisterDeviceList);
            enReDetailListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps only toggle ticks while the delete adapter is attached; in normal mode they do
        // nothing.
        if (enreDetailLv.getAdapter()== enReDetailDeleteListAdapter)
        {
            // The position maps directly into the shared list because the delete adapter is backed
            // by it.
            EnterRegisterDevice enterRegisterDevice = enterRegisterDeviceList.get(position);

            if (enterRegisterDevice.isSelect()) {
                enterRegisterDevice.setSelect(false);
            } else {
                enterRegisterDevice.setSelect(true);
            }
            enReDetailDeleteListAdapter.setData(enterRegisterDeviceList);
            enReDetailDeleteListAdapter.notifyDataSetChanged();
        }

    }
    public void httpRequest(final int type)      //0删除，1进场
    {
        // Delete path: ticked devices not yet on the server are dropped locally at once, and
        // ticked server devices are collected and sent in one request.
        if(type==0)   //删除
        {
            List<String> idList = new ArrayList<>();
            List<EnterRegisterDevice> tempDeviceList = new ArrayList<>();
            // Set to 1 when at least one local, unsent device was removed.
            int flag=0;
            // Iterating a copy lets the loop remove entries from the real list without a
            // ConcurrentModificationException.
            tempDeviceList.addAll(enterRegisterDeviceList);
            for (EnterRegisterDevice enterRegisterDevice:tempDeviceList) {
                if (!enterRegisterDevice.isAdd && enterRegisterDevice.isSelect)
                    idList.add(enterRegisterDevice.deviceID);
                if (enterRegisterDevice.isAdd && enterRegisterDevice.isSelect)
                {
                    flag = 1;
                    enterRegisterDeviceList.remove(enterRegisterDevice);        //本地删除本地添加的
                }
            }
            enReDetailDeleteListAdapter.notifyDataSetChanged();

            // With no server devices ticked, no request is sent. If local devices were dropped the
            // screen returns to normal mode; otherwise it stays in delete mode.
            if(idList.size()==0)    //可能没有选择待删除的，但是本地添加的新设备
            {
                if(flag==1)
                {
                    scanerIv.setVisibility(View.VISIBLE);
                    selectAllBtn.setText("删除");
                    saveBtn.setText("新设备进场");
                    cancleBtn.setVisibility(View.GONE);
                    enReDetailListAdapter.setData(enterRegisterDeviceList);
                    enreDetailLv.setAdapter(enReDetailListAdapter);
                }
                return;
            }

            String deviceIds = Utils.listToString(idList);
            paramsMap.put("constructProjectId", enterRegisterProject.projectId);
            paramsMap.put("deviceIds", deviceIds);

            LogUtil.i("aa","constructProjectId="+enterRegisterProject.projectId);
            LogUtil.i("aa","deviceIds="+deviceIds);
            HttpClient http = HttpClient.obtain(context,"http://api.example/gzzapp/cProjectDevice/registeredDevice/deleteRegisteredDevice", paramsMap, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if(jsObject.get("msg")!=null)
                    {
                        msg = jsObject.get("msg").getAsString();
                    }
                    CustomToast.showToast(context,msg);
                    // On code 0 the server deletion is mirrored locally: the refresh flag and
                    // refreshCode are set, the ticked server devices are removed and normal mode
                    // is restored.
                    if(code.equals("0")) {
                        Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE=1;
                        refreshCode = 1;
                        //删除选中的已登记设备
                        List<EnterRegisterDevice> tempList = new ArrayList<EnterRegisterDevice>();
                        // Copied again so that entries can be removed from the real list while the
                        // loop runs.
                        tempList.addAll(enterRegisterDeviceList);
                        for (EnterRegisterDevice enterRegisterDevice:tempList) {
                            if (!enterRegisterDevice.isAdd && enterRegisterDevice.isSelect)
                                enterRegisterDeviceList.remove(enterRegisterDevice);
                         }
                        CustomToast.showToast(context,"enterRegisterDeviceList.size="+enterRegisterDeviceList.size());
                        scanerIv.setVisibility(View.VISIBLE);
                        selectAllBtn.setText("删除");
                        saveBtn.setText("新设备进场");
                        cancleBtn.setVisibility(View.GONE);
                        enReDetailListAdapter.setData(enterRegisterDeviceList);
                        enreDetailLv.setAdapter(enReDetailListAdapter);

                    }

                }

                @Override
                public void onFinish() {
                }
            });

            http.sendPost();
        }
        if(type==1)
        {
            // Register path: every device marked isAdd in the list is sent, not only the ticked
            // ones.
            List<String> idList1 = new ArrayList<String>();

            for (EnterRegisterDevice enterRegisterDevice1 : enterRegisterDeviceList) {
                if (enterRegisterDevice1.isAdd) {
                    idList1.add(enterRegisterDevice1.deviceID);
                }
            }
            // With nothing to register, no request is sent and the toast asks the user to scan
            // first.
            if (idList1.size() == 0) {
                CustomToast.showToast(context, "没有新设备需要进场,请先扫描");
                return;
            } else {
                String deviceIds = Utils.listToString(idList1);
                paramsMap.put("constructProjectId", enterRegisterProject.projectId);
                paramsMap.put("deviceIds", deviceIds);

                LogUtil.i("aa", "constructProjectId=" + enterRegisterProject.projectId);
                LogUtil.i("aa", "deviceIds=" + deviceIds);
                HttpClient http1 = HttpClient.obtain(context, "http://api.example/gzzapp/cProjectDevice/registeredDevice/add", paramsMap, new HttpClient.HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JsonObject jsObject = GsonUtils.structureGson(result);
                        String code = jsObject.get("code").getAsString();
                        String msg = "";
                        if (jsObject.get("msg") != null) {
                            msg = jsObject.get("msg").getAsString();
                        }
                        CustomToast.showToast(context, msg);
                        // After a successful registration the list fragment is flagged to reload
                        // and this screen closes at once.
                        if (code.equals("0")) {
                            Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE=1;
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });

                http1.sendPost();
            }
        }
    }
}
