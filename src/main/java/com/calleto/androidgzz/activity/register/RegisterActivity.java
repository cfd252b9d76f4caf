/*
 * Registration screen that collects company details, an admin account, a phone number, a password
 * and a business licence image, checks them, and posts them as one multipart request. Tapping the
 * logo asks for storage and camera permissions, then showDialog offers camera or gallery, and
 * onActivityResult sets the shared file and the preview. Tapping register runs saveData, which
 * checks the input in a fixed order, and only a full pass reaches httpRequest. The string fields,
 * file and tempFile are shared between these steps, so the user's choices persist across the
 * callbacks.
 */
package com.calleto.androidgzz.activity.register;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.utils.BitmapUtil;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.PictureUtils;
import com.calleto.androidgzz.widget.CustomToast;
import com.calleto.androidgzz.widget.NetworkRequestDialog;
import com.google.gson.JsonObject;
import com.star.dialog.SelectArrayDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回
     */
    ImageView ivBack;
    /**
     * 公司名称
     */
    EditText etCompanyName;
    /**
     * 营业执照号
     */
    EditText companyNum;
    /**
     * 营业执照logo
     */
    ImageView ivCompanyLogo;
    /**
     * 删除
     */
    ImageView ivDelete;
    /**
     * 管理员账号
     */
    EditText etAdminNumber;
    /**
     * 手机号码
     */
    EditText etPhoneNumber;
    /**
     * 密码
     */
    EditText etPassword;
    /**
     * 重新输入密码
     */
    EditText etComformPassword;
    /**
     * 注册按钮
     */
    Button btnRegister;
    /**
     * 上传的文件
     */
    private File file,tempFile;
    /**
     * 对话框
     */
    private List<String> stringList;
    /**
     * 网络对话框
     */
    private Dialog netDialog;
    private Map<String, Object> map;
    /**
     * These six strings are filled by saveData and read by httpRequest, so a request always sends
     * the input as it stood at the last saveData call.
     */
    String CompanyNamestr = "";
    String companyNumstr = "";
    String AdminNumberstr = "";
    String phoneNumberStr = "";
    String passowrdStr = "";
    String ComformPasswordStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Built once and reused; httpRequest shows it and every request callback dismisses it.
        netDialog = NetworkRequestDialog.createDialog(this);
        initView();
    }

    /**
     * 初始控件
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);

        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        companyNum = (EditText) findViewById(R.id.company_num);
        etAdminNumber = (EditText) findViewById(R.id.et_admin_number);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPassword = (EditText) findViewById(R.id.et_password);
        etComformPassword = (EditText) findViewById(R.id.et_comform_password);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);

        btnRegister = (Button) findViewById(R.id.btn_register);
        ivCompanyLogo = (ImageView) findViewById(R.id.iv_company_logo);

        btnRegister.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCompanyLogo.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        // The order matters: showDialog treats index 0 as the camera and index 1 as the gallery.
        stringList = new ArrayList<>();
        stringList.add("拍照");
        stringList.add("选择图片");
        map = new HashMap<>();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register://注册
                saveData();
                break;
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_company_logo://选择营业执照
                // The result returns through onRequestPermissionsResult; showDialog runs only
                // after all three permissions are granted, and a denial does nothing, so the
                // picker simply doesn't open.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        showDialog();
                    }

                    @Override
                    public void onDenied(String s) {

                    }
                });
                break;
            // Clearing file matters as well as resetting the image, because saveData refuses to
            // submit while file is null.
            case R.id.iv_delete:
                ivDelete.setVisibility(View.GONE);
                ivCompanyLogo.setImageDrawable(getResources().getDrawable(R.mipmap.icon_photo_font));
                file = null;
                break;
        }
    }

    //判断手机格式是否正确
    public boolean MatchRegx(String phone) {
        // Accepts exactly eleven digits starting with 1: "13800000000" matches, while "1380000000"
        // (ten digits) or "+8613800000000" do not.
        String check = "^1[0-9]{10}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(phone);
        return matcher.matches();
    }

    /**
     * Only the first failing check is shown. Values are trimmed first, so input of only spaces
     * counts as empty and the password pair is compared after trimming. For example, "12345" fails
     * the length check and "123456" passes it.
     */
    public void saveData() {
        CompanyNamestr = etCompanyName.getText().toString().trim();
        companyNumstr = companyNum.getText().toString().trim();
        AdminNumberstr = etAdminNumber.getText().toString().trim();
        phoneNumberStr = etPhoneNumber.getText().toString().trim();
        passowrdStr = etPassword.getText().toString().trim();
        ComformPasswordStr = etComformPassword.getText().toString().trim();
        if (TextUtils.isEmpty(CompanyNamestr)) {
            CustomToast.showToast(this, "公司名称不能为空");
        } else if (TextUtils.isEmpty(companyNumstr)) {
            CustomToast.showToast(this, "营业执照码不能为空");
        } else if (TextUtils.isEmpty(AdminNumberstr)) {
            CustomToast.showToast(this, "管理员账号不能为空");
        } else if (TextUtils.isEmpty(phoneNumberStr)) {
            CustomToast.showToast(this, "注册手机号不能为空");
        } else if (!MatchRegx(phoneNumberStr)) {
            CustomToast.showToast(this, "手机号格式不正确");
        } else if (TextUtils.isEmpty(passowrdStr)) {
            CustomToast.showToast(this, "密码不能为空");
        } else if (passowrdStr.length() < 6) {
            CustomToast.showToast(this, "密码长度不能小于6");
        } else if (!passowrdStr.equals(ComformPasswordStr)) {
            CustomToast.showToast(this, "预设密码与确认密码不一致");
        } else if (file == null) {
            CustomToast.showToast(this, "请上传营业执照");
        } else {
            httpRequest();

        }
    }

    public void httpRequest() {
        String url = "http://register.example/gzzapp/user/userSign/app";
        RequestParams requestParams = new RequestParams(url);
        // Multipart is required because the licence image is sent as a file part beside the text
        // fields.
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("companyName", CompanyNamestr);
        requestParams.addBodyParameter("tradingCertificateNO", companyNumstr);
        requestParams.addBodyParameter("userName", AdminNumberstr);
        // linkMan is sent as the fixed text "123", not taken from any input field.
        requestParams.addBodyParameter("linkMan", "123");
        requestParams.addBodyParameter("mobileNo", phoneNumberStr);
        requestParams.addBodyParameter("passWord", passowrdStr);
        requestParams.addBodyParameter("tradingCertificatePicFile", file);
        netDialog.show();

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                netDialog.dismiss();
                JsonObject jsonObject = GsonUtils.structureGson(s);
                // The server's code is compared as a string. "0" shows the optional msg and closes
                // the screen, and any other code shows msg and keeps the form open so the user can
                // edit and resend.
                if (jsonObject.get("code").getAsString().equals("0")) {
                    if (jsonObject.get("msg") != null) {
                        CustomToast.showToast(RegisterActivity.this, jsonObject.get("msg").getAsString());
                    }
                    finish();
                } else {
                    if (jsonObject.get("msg") != null) {
                        CustomToast.showToast(RegisterActivity.this, jsonObject.get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The dialog is dismissed here and again in onFinished, so it closes whichever way
                // the request ends.
                CustomToast.showToast(RegisterActivity.this, getResources().getString(R.string.erro_net));
                netDialog.dismiss();

            }

            @Override
            public void onCancelled(CancelledException e) {
                netDialog.dismiss();
            }

            @Override
            public void onFinished() {
                netDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the results lets PermissionsManager call the onGranted or onDenied action
        // registered in onClick.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /*
    选择对话框
     */
    public void showDialog() {
        final SelectArrayDialog dialog = new SelectArrayDialog(this);
        dialog.setDataList(stringList);
        dialog.setOnCancleOnclickListener(new SelectArrayDialog.OnCancleOnclickListener() {
            @Override
            public void onCancleClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnContentOnclickListener(new SelectArrayDialog.OnContentOnclickListener() {
            @Override
            public void onContentClick(int i) {
                // tempFile keeps the previous choice before file is replaced by the camera target,
                // so the last branch of onActivityResult can restore it if the new file ends up
                // empty.
                if (i == 0) {
                    PictureUtils pictureUtils = new PictureUtils(RegisterActivity.this);
                    tempFile = file;
                    file = pictureUtils.takePhoto();
                } else if (i == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 2 marks this as a gallery pick when the result arrives in
                    // onActivityResult.
                    startActivityForResult(intent, 2);

                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the camera result: the preview is decoded from PictureUtils.contentUri, and
        // file becomes whatever path BitmapUtil.getUrl returns for the current file path.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            ContentResolver contentResolver = getContentResolver();
            ParcelFileDescriptor mInputPFD = null;

            try {
                mInputPFD = contentResolver.openFileDescriptor(PictureUtils.contentUri, "r");

                FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                ivCompanyLogo.setImageBitmap(bitmap);
                // The descriptor is closed only when the steps above succeed; an IOException skips
                // both the close and the file update.
                mInputPFD.close();
                file = new File(BitmapUtil.getUrl(file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // First try the Uri's own path as a file path, which works only when it names a
                // real file.
                file = new File(uri.getPath());
                  //如果该文件不存在，那么就可能是选择的图片，也有可能是文件管理器里面的
                if (!file.exists()) {
                    //尝试解析 —— 文件管理器里面的文件
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    //从系统表中查询指定Uri对应的照片
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    // path stays null when there is no cursor, no row, or no DATA column.
                    String path = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) path = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    // When the media store gives no path, PictureUtils.getPath resolves it
                    // instead. In both branches the BitmapUtil.getUrl result is preferred, and the
                    // raw path is used only when that result is empty.
                    if (TextUtils.isEmpty(path)) {
                        path = PictureUtils.getPath(this, uri);
                        String url = BitmapUtil.getUrl(path);
                        if (TextUtils.isEmpty(url)) {
                            file = new File(path);
                        } else {
                            file = new File(url);
                        }
                        // Logs the size in whole kilobytes; for example, 250000 bytes logs "244".
                        LogUtil.i("aa",file.length()/1024+"");
                    }
                    else {//否则文件管理器里面的某个文件
                        String url = BitmapUtil.getUrl(path);
                        if (TextUtils.isEmpty(url)) {
                            file = new File(path);
                        } else {
                            file = new File(url);
                        }
                        LogUtil.i("aa",file.length()/1024+"");

                    }
                    // Recording the resolved gallery image here lets a later empty camera result
                    // fall back to it.
                    tempFile=file;
                }

                // The preview is decoded from the Uri stream, not from file, so it shows even when
                // the file path came from a fallback. Try-with-resources closes the stream on both
                // paths.
                ContentResolver cr = this.getContentResolver();
                try (InputStream in = cr.openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    ivCompanyLogo.setImageBitmap(bitmap);
                    ivDelete.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    // On a read failure only the delete icon and a toast change; file keeps
                    // whatever was resolved above.
                    ivDelete.setVisibility(View.GONE);
                    CustomToast.showToast(this, "图片选择失败，请重新选择!");
                }

            }
        } else {
            // Any other result, such as a cancelled camera or gallery pick, lands here.
            // File.length() is 0 for a missing file, so an empty or never-written camera target
            // falls back to a non-empty tempFile, and otherwise resets to the placeholder image.
            if(file!=null&&file.length()==0){
                if(tempFile!=null&&tempFile.length()>0){
                    file=tempFile;
                }else{
                    ivDelete.setVisibility(View.GONE);
                    ivCompanyLogo.setImageDrawable(getResources().getDrawable(R.mipmap.icon_photo_font));
                    file = null;

                }
            }else if(file==null){
                // With no file at all, the placeholder and the hidden delete icon keep the UI
                // consistent with saveData's check that an image is required.
                ivDelete.setVisibility(View.GONE);
                ivCompanyLogo.setImageDrawable(getResources().getDrawable(R.mipmap.icon_photo_font));
                file = null;

            }

        }

    }

}
