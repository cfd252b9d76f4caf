/*
 * Drives the login and company-registration screens through Robolectric against the test server
 * behind the inherited helpers. Each test builds LoginActivity or RegisterActivity, types into
 * fields and clicks, then reads back toasts, dialogs, started intents, the static Constant state
 * and what the server stored. A licence picture is followed through the permission grant, the
 * choose-source dialog and the faked activity result. submit resets the toast record before
 * clicking, so each form rule can be checked one step at a time by the toast that the click raised
 * at once.
 */
package com.calleto.androidgzz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calleto.androidgzz.activity.admin.AdminListFragment;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.project.ProjectListFragment;
import com.calleto.androidgzz.activity.register.RegisterActivity;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void startsWithTheLoginForm() {
        // setup() runs create, start and resume, so the layout is inflated before any field is
        // read.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only an application of the app's own MyApp class offers the static sharePreference that
        // the administrator test reads.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void administratorLogsInToUserManagement() {
        // The login helper hands back the MainActivity that was reached; role "1" is what puts
        // AdminListFragment into replace_layout.
        MainActivity main = login("13800000001", "abc123");
        assertEquals("1", Constant.roleStr);
        assertEquals("张伟", Constant.curUser.userName);
        // A successful login leaves something in the shared preferences; only their non-emptiness
        // is checked, not their content.
        assertFalse(MyApp.sharePreference.fetchSharedPreferences().isEmpty());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.replace_layout) instanceof AdminListFragment);
    }

    @Test
    public void loginRulesPickerAndRememberedAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView company = login.findViewById(R.id.login_company);
        // With nothing typed, both the login button and the company field answer with the phone
        // prompt, so the phone is checked before anything else.
        assertEquals("请输入手机号码", submit(login, R.id.btn_login));
        assertEquals("请输入手机号码", submit(login, R.id.login_company));
        // a number the server does not know: no company to pick
        type(login, R.id.login_phone, "13900000099");
        // The company lookup for a typed number finishes later, so the toast is waited for rather
        // than read at once.
        waitForToast("该账号未属于任何公司");
        // Once a phone is present, login stops at the empty password, while the company field
        // reports that no company can be picked instead of opening a picker.
        assertEquals("请输入密码", submit(login, R.id.btn_login));
        assertEquals("该账号不属于任何公司", submit(login, R.id.login_company));

        // 张伟: administrator of c1, leader (rank 2) of c2
        type(login, R.id.login_phone, "13800000001");
        // The company field is filled only when the lookup returns, so the test waits for
        // non-empty text before reading the first company.
        waitFor(() -> company.getText().length() > 0);
        assertEquals("华建桩基工程有限公司", company.getText().toString());
        type(login, R.id.login_password, "abc999");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        // A wrong password shows its toast and starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.login_company);
        // The picker exposes its wheel and button through the tags "options1" and "submit"; wheel
        // value 1 is the second company, and submit copies it into the field.
        View picker = latestDialog();
        NumberPicker wheel = picker.findViewWithTag("options1");
        assertEquals(asList("华建桩基工程有限公司", "中城基础建设有限公司"), asList(wheel.getDisplayedValues()));
        wheel.setValue(1);
        picker.findViewWithTag("submit").performClick();
        assertEquals("中城基础建设有限公司", company.getText().toString());

        // The remember box has to be ticked before the successful login for the phone to reappear
        // in the fresh LoginActivity built further down.
        click(login, R.id.cb_remenber_password);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.btn_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Robolectric does not launch the started intent itself, so a MainActivity is built from
        // it by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The same phone gets role "2" in the second company, so the role follows the picked
        // company and not the phone alone; role "2" starts on ProjectListFragment.
        assertEquals("2", Constant.roleStr);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.replace_layout) instanceof ProjectListFragment);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
    }

    @Test
    public void registersCompanyThenItsAdministratorLogsIn() throws Exception {
        RegisterActivity reg = openRegister();
        // The id and text arrays pair up by index; with all six fields filled, only the licence
        // picture is still missing.
        int[] ids = {R.id.et_company_name, R.id.company_num, R.id.et_admin_number, R.id.et_phone_number, R.id.et_password, R.id.et_comform_password};
        String[] typed = {"明达地基工程有限公司", "91330100MA2H000009", "王明", "13912345678", "abc123", "abc123"};
        for (int i = 0; i < ids.length; i++) type(reg, ids[i], typed[i]);
        // Choice 1 is the picture-choosing row, which has to start a GET_CONTENT request.
        Intent get = pickLicence(reg, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        File png = writePng(new File(reg.getCacheDir(), "licence.png"));
        // The picker's answer is a file Uri to a real PNG, which the screen decodes into the logo
        // ImageView.
        shadowOf(reg).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(((ImageView) reg.findViewById(R.id.iv_company_logo)).getDrawable() instanceof BitmapDrawable);
        click(reg, R.id.btn_register);
        waitForToast("注册成功，请登录");
        // A successful registration finishes the register screen.
        assertTrue(reg.isFinishing());
        JsonObject stored = server.company("明达地基工程有限公司");
        // The stored picture name is the file's last path segment and its size equals the file
        // length in bytes.
        assertEquals("licence.png", stored.get("picName").getAsString());
        assertEquals(String.valueOf(png.length()), stored.get("picSize").getAsString());

        shadowOf(reg).clearNextStartedActivities(); // the picker's intent is still queued
        // The new company's administrator gets role "1" and lands on user management.
        MainActivity main = login("13912345678", "abc123");
        assertEquals("1", Constant.roleStr);
        assertEquals("王明", Constant.curUser.userName);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.replace_layout) instanceof AdminListFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerFormChecksAndCameraPicture() throws Exception {
        RegisterActivity reg = openRegister();
        // The three arrays move in step: id 0 means type nothing and submit the empty form; each
        // later step types one field and expects the next message. For example, step 4 types
        // "23912345678" and gets the format error, step 5 corrects it and gets the empty-password
        // message, and "abc12" (five characters) gets the length rule.
        int[] ids = {0, R.id.et_company_name, R.id.company_num, R.id.et_admin_number, R.id.et_phone_number,
                R.id.et_phone_number, R.id.et_password, R.id.et_password, R.id.et_comform_password};
        String[] typed = {"", "华建桩基工程有限公司", "91330100MA2H000009", "王明", "23912345678", "13912345678", "abc12", "abc123", "abc123"};
        String[] shown = {"公司名称不能为空", "营业执照码不能为空", "管理员账号不能为空", "注册手机号不能为空", "手机号格式不正确",
                "密码不能为空", "密码长度不能小于6", "预设密码与确认密码不一致", "请上传营业执照"};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 0) type(reg, ids[i], typed[i]);
            // The order of the expected messages is the order in which the form checks its fields;
            // the last message appears only once every field passes and the picture is still
            // missing.
            assertEquals(shown[i], submit(reg, R.id.btn_register));
        }
        // a gallery picture from a provider that gives no file path still uploads
        Intent get = pickLicence(reg, 1);
        // A content Uri with a registered stream supplier has no file path, so the picture can
        // reach the upload only by being read through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(writePng(new File(reg.getCacheDir(), "gallery.png")).toPath());
        shadowOf(reg.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(reg).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
        click(reg, R.id.btn_register);
        // The form still holds the company name typed earlier, which the server already has, so
        // the upload is sent and the registration is refused.
        waitForToast("该公司已注册");
        // Clearing the recorded toasts means the later wait for the same text has to see a new
        // toast.
        ShadowToast.reset();

        // the camera app writes its picture to the file behind the Uri it was handed
        Intent cam = pickLicence(reg, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG is written into the Pictures folder of the app's external files under the output
        // Uri's last segment, and the result carries no data intent, so the screen has to find the
        // picture through the Uri it created.
        writePng(new File(reg.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()));
        shadowOf(reg).receiveResult(cam, Activity.RESULT_OK, null);
        assertTrue(((ImageView) reg.findViewById(R.id.iv_company_logo)).getDrawable() instanceof BitmapDrawable);
        click(reg, R.id.btn_register);
        waitForToast("该公司已注册");
        // After the refused registration the screen stays open with its picture, so only the
        // company name needs changing for the retry.
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_company_name, "明达地基工程有限公司");
        click(reg, R.id.btn_register);
        waitForToast("注册成功，请登录");
        JsonObject stored = server.company("明达地基工程有限公司");
        // The camera picture is stored under a name ending in .jpg even though a PNG was written
        // into the file, and its size is positive.
        assertTrue(stored.get("picName").getAsString().endsWith(".jpg"));
        assertTrue(stored.get("picSize").getAsInt() > 0);
    }

    private RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        // The register screen is reached only through the intent that the login screen's register
        // button started.
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Taps the licence picture, allows what is asked, picks 拍照 (0) or 选择图片 (1); returns the intent started for a result. */
    private static Intent pickLicence(RegisterActivity reg, int choice) {
        // The permission state is read before the click because the click itself may request the
        // permission; the grant step runs only when a request was made.
        boolean ask = reg.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        click(reg, R.id.iv_company_logo);
        if (ask) {
            ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The result is delivered by hand with an all-zero int array, and zero equals
            // PERMISSION_GRANTED, so every requested permission reads as granted.
            reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        ListView options = latestDialog().findViewById(R.id.lv_select_array);
        int rowText = ((TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.name_tv)).getCurrentTextColor();
        // The red, green and blue values of the first row's text color must add up to less than
        // 384, so black (0) passes and white (765) fails.
        assertTrue("dark row text", Color.red(rowText) + Color.green(rowText) + Color.blue(rowText) < 3 * 128);
        assertEquals(asList("拍照", "选择图片"), asList(options.getItemAtPosition(0), options.getItemAtPosition(1)));
        // The item click is sent with no view, only the position, which is either 0 or 1.
        options.performItemClick(null, choice, choice);
        return shadowOf(reg).getNextStartedActivityForResult().intent;
    }

    private static File writePng(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap is encoded as PNG; the quality argument is ignored by the lossless
            // PNG format.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks and returns the toast it showed at once. */
    private static String submit(Activity a, int id) {
        // Resetting first stops a toast left over from an earlier step being returned as this
        // click's answer.
        ShadowToast.reset();
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }
}
