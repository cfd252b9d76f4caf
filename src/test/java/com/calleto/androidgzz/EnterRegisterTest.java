/*
 * Exercises device registration end to end: the project list in a SecondActivity, a project's
 * detail screen, and the QR scanner that adds a device by serial number. The list controller is
 * kept in a field so a test can move the list to the background when the detail opens, then
 * restart it so it reloads. Scanning feeds the scanner's camera a built preview frame and hands
 * the scanner's result back to the detail screen as an activity result. The tests then check
 * several flows: saving, deleting in select mode, paging after a failed load, and the toasts for
 * empty, duplicate and refused scans.
 */
package com.calleto.androidgzz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.androidgzz.activity.enterRegister.EnReListDeatilActivity;
import com.calleto.androidgzz.activity.enterRegister.EnReListDeatilScanerActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.main.SecondActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnterRegisterTest extends AppTestCase {

    /**
     * Kept as a controller, not an activity, so openDetail can pause and stop the list and the
     * tests can later restart and resume it.
     */
    private ActivityController<SecondActivity> list;

    /** Project manager 王芳 opens 进场登记 from the project list; waits for the projects. */
    private ListView openList() {
        MainActivity main = login("13800000003", "abc123");
        click(main, R.id.en_re_btn);
        list = Robolectric.buildActivity(SecondActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView lv = list.get().findViewById(R.id.enre_project_list);
        // Projects arrive asynchronously; the wait needs both an adapter and at least one row
        // before rows() reads it.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Texts of one view in every row of the list, as the rows are drawn. */
    private static List<String> rows(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        // Each row is rendered through the adapter with no recycled view, so rows the ListView has
        // not laid out are read too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        return out;
    }

    /** Searches the list for a project and opens its detail; the list screen goes to the back. */
    private EnReListDeatilActivity openDetail(ListView lv, String name) {
        type(list.get(), R.id.search_et, name);
        click(list.get(), R.id.search_image);
        // Both counts are awaited: the adapter must hold only the matched project, and the
        // ListView must have laid out its one child, because the next step clicks getChildAt(0).
        waitFor(() -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1);
        click(lv.getChildAt(0), R.id.scaner_iv);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Moving the list to the background here is what lets list.restart().resume() bring it
        // back later in the tests.
        list.pause().stop();
        return Robolectric.buildActivity(EnReListDeatilActivity.class, intent).setup().get();
    }

    /** Scans a QR code holding the text: the scanner's camera gets one frame with the code. */
    private void scan(EnReListDeatilActivity detail, String text) throws Exception {
        // With the camera already granted, the scan icon starts the scanner at once instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(detail, R.id.scaner_iv);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        EnReListDeatilScanerActivity scanner = Robolectric.buildActivity(EnReListDeatilScanerActivity.class, intent).setup().get();
        // Frames reach the scanner through the shadow of its camera, read by reflection from the
        // field.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        int w = 640, h = 480;
        // A 640x480 preview frame in NV21 layout: 640*480 = 307200 luma bytes plus half as many
        // chroma bytes, 460800 in all. Luma 0xFF makes the image white and chroma 128 is neutral,
        // so the frame holds no code.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 0xFF);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // The blank frame is passed as a copy, so drawing the code into frame afterwards does not
        // change the buffer the scanner already received.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        assertFalse(scanner.isFinishing()); // a frame without a code keeps scanning
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Each dark module of the 300x300 code turns its luma byte black, centred in the frame.
        // The offsets are (640-300)/2 = 170 across and (480-300)/2 = 90 down, so module (0,0)
        // lands at index 90*640+170.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                if (qr.get(x, y)) frame[(y + (h - 300) / 2) * w + x + (w - 300) / 2] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        // The scanner's result intent is delivered to the detail screen as if the scanner had
        // returned, which is how the scanned text reaches the device list.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedDeviceIsRegisteredAndShowsOnTheList() throws Exception {
        ListView lv = openList();
        assertEquals(Arrays.asList("滨江花园桩基工程", "城北商业中心", "东湖学校扩建", "西溪人才公寓", "南站物流园", "金桥仓储中心"),
                rows(lv, R.id.project_name_tv));
        EnReListDeatilActivity detail = openDetail(lv, "滨江");
        assertEquals("滨江花园桩基工程", ((TextView) detail.findViewById(R.id.project_name_tv)).getText().toString());

        // the scan icon asks for the camera first; granting it opens the scanner
        click(detail, R.id.scaner_iv);
        // Without the camera permission, the scan icon first requests it rather than opening the
        // scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with a granted result makes the detail screen start the scanner, as the
        // next line checks.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(EnReListDeatilScanerActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        scan(detail, "SN30001");
        ListView dl = detail.findViewById(R.id.enre_detatil_list);
        // The newly scanned SN30001 is listed first, above the two devices already registered, and
        // marked with the new label.
        assertEquals(Arrays.asList("SN号：SN30001", "SN号：SN10001", "SN号：SN10002"), rows(dl, R.id.device_id_tv));
        assertEquals("新增", ((TextView) dl.getAdapter().getView(0, null, dl).findViewById(R.id.add_tv)).getText().toString());
        click(detail, R.id.save_btn);
        waitFor(detail::isFinishing);
        // The toast counts only the newly scanned device, 1, while the project now holds 3.
        assertEquals("进场登记成功，共1台设备", ShadowToast.getTextOfLatestToast());

        // back on the list, which reloads and shows the new device under the project
        list.restart().resume();
        // The search left one row before the restart, so the count alone could pass on stale data;
        // the serial column proves the reload happened.
        waitFor(() -> lv.getAdapter().getCount() == 1 && rows(lv, R.id.device_sn_tv).get(0).contains("SN30001"));
        assertEquals("已登记设备：3台", rows(lv, R.id.device_count_tv).get(0));

        // one page only: loading more shows there is no more
        ((BGARefreshLayout) list.get().findViewById(R.id.device_list_refreshLayout)).beginLoadingMore();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    /** Texts of the two buttons and whether the rows show as checked, in delete mode. */
    private static String mode(EnReListDeatilActivity d) {
        // Builds "selectAllText/saveText" and then, only while the cancel button is visible, one "
        // x" or " -" per row from check_iv's selected state. For example, three rows with the
        // first two checked give "全选/确认删除 x x -".
        ListView dl = d.findViewById(R.id.enre_detatil_list);
        StringBuilder sb = new StringBuilder(((Button) d.findViewById(R.id.select_all_btn)).getText() + "/"
                + ((Button) d.findViewById(R.id.save_btn)).getText());
        if (d.findViewById(R.id.cancle_btn).getVisibility() == android.view.View.VISIBLE)
            for (int i = 0; i < dl.getAdapter().getCount(); i++)
                sb.append(dl.getAdapter().getView(i, null, dl).findViewById(R.id.check_iv).isSelected() ? " x" : " -");
        return sb.toString();
    }

    private static void tapRow(EnReListDeatilActivity d, int position) {
        ListView dl = d.findViewById(R.id.enre_detatil_list);
        // The row view passed in is freshly rendered rather than a laid-out child, and the id
        // equals the position.
        dl.performItemClick(dl.getAdapter().getView(position, null, dl), position, position);
        // Idling the main looper runs the work the click posted, so the next mode() reads the
        // updated checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedDevicesAreDeleted() throws Exception {
        ListView lv = openList();
        EnReListDeatilActivity detail = openDetail(lv, "滨江");
        scan(detail, "SN30001");
        ListView dl = detail.findViewById(R.id.enre_detatil_list);
        // The first tap only enters delete mode with nothing checked; the cancel button leaves it
        // and shows the scan icon again.
        click(detail, R.id.select_all_btn);
        assertEquals("全选/确认删除 - - -", mode(detail));
        click(detail, R.id.cancle_btn);
        assertEquals("删除/新设备进场", mode(detail));
        assertTrue(detail.findViewById(R.id.scaner_iv).isShown());

        // In delete mode the same button toggles every row: the second tap checks all three and
        // the third unchecks them.
        click(detail, R.id.select_all_btn);
        click(detail, R.id.select_all_btn);
        assertEquals("全选/确认删除 x x x", mode(detail));
        click(detail, R.id.select_all_btn);
        assertEquals("全选/确认删除 - - -", mode(detail));
        tapRow(detail, 0);
        tapRow(detail, 1);
        assertEquals("全选/确认删除 x x -", mode(detail));

        // offline: the scanned one is dropped at once, SN10001 stays selected for the next try
        offline(true);
        click(detail, R.id.save_btn);
        waitForToast("网络连接失败，请稍后重试");
        offline(false);
        assertEquals(2, dl.getCount()); // the list itself heard of the drop
        assertEquals("全选/确认删除 x -", mode(detail));

        // the registered SN10001 is deleted on the server
        click(detail, R.id.save_btn);
        waitFor(() -> ShadowToast.showedToast("删除成功，共1台设备"));
        // A successful delete leaves delete mode, and only SN10002 remains.
        assertEquals("删除/新设备进场", mode(detail));
        assertEquals(Arrays.asList("SN号：SN10002"), rows(dl, R.id.device_id_tv));

        click(detail, R.id.back_iv);
        assertTrue(detail.isFinishing());
        list.restart().resume();
        // After the reload the project's registered count on the list has dropped to 1.
        waitFor(() -> lv.getAdapter().getCount() == 1 && rows(lv, R.id.device_count_tv).get(0).equals("已登记设备：1台"));
        assertEquals("SN10002", rows(lv, R.id.device_sn_tv).get(0));
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextTry() {
        // Ten copies plus the six listed projects make 16, one more than a 15-row page, so the
        // last copy is the only row on page two.
        server.copyProject("金桥仓储中心", 10); // 16 projects, 15 a page
        ListView lv = openList();
        assertEquals(15, lv.getAdapter().getCount());
        BGARefreshLayout refresh = list.get().findViewById(R.id.device_list_refreshLayout);
        // The load that follows the failed one must still append the missing row, taking the count
        // from 15 to 16.
        loadMoreAfterAFailure(refresh);
        waitFor(() -> lv.getAdapter().getCount() == 16);
        assertEquals("金桥仓储中心10", rows(lv, R.id.project_name_tv).get(15));
    }

    @Test
    public void nothingScannedDuplicateAndRefusedDevices() throws Exception {
        ListView lv = openList();
        EnReListDeatilActivity detail = openDetail(lv, "滨江");
        ListView dl = detail.findViewById(R.id.enre_detatil_list);
        // Saving with nothing scanned is refused with a toast.
        click(detail, R.id.save_btn);
        assertEquals("没有新设备需要进场,请先扫描", ShadowToast.getTextOfLatestToast());

        // Scanning a serial already listed is rejected, and the list keeps its two devices.
        scan(detail, "SN10001");
        assertEquals("扫描的SN号已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dl.getAdapter().getCount());

        // SN10003 is registered to another project: the server refuses and the screen stays
        scan(detail, "SN10003");
        click(detail, R.id.save_btn);
        waitForToast("设备SN10003已在项目城北商业中心登记");
        // A refused save keeps the detail screen open.
        assertFalse(detail.isFinishing());

        // deleting only the scanned one sends nothing and goes back to the normal list
        click(detail, R.id.select_all_btn);
        // Row 0 is the scanned SN10003, which was never saved.
        tapRow(detail, 0);
        click(detail, R.id.save_btn);
        assertEquals("删除/新设备进场", mode(detail));
        assertEquals(Arrays.asList("SN号：SN10001", "SN号：SN10002"), rows(dl, R.id.device_id_tv));
    }
}
