/*
 * Builds one notice row per ProjectTips item. The project name is shown in blue, followed by a
 * sentence for each nonzero sensor count: expired, nearing end of life and stopped.
 */
package com.calleto.androidgzz.adapter.project;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.ProjectTips;
import com.calleto.androidgzz.widget.MultTextView;

public class ProjectListTipsAdapter extends BGAAdapterViewAdapter<ProjectTips> {


    public ProjectListTipsAdapter(Context context) {
        super(context, R.layout.item_project_list_tips);
        this.context = context;
    }


    private Context context;

    /**
     * The title's name span covers the whole projectName, which therefore must be non-null. The
     * counts are strings compared with "0", so only the exact text "0" suppresses a sentence. For
     * sensorExpireCount "2", sensorNearCount "0" and sensorStopCount "1", the expired sentence
     * with 2 and the stopped sentence with 1 are both added. If all three are "0", only the prefix
     * "项目下有" follows the name.
     */
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ProjectTips model) {
        MultTextView titleTv = (MultTextView) helper.getConvertView().findViewById(R.id.title_tv);
        SpannableStringBuilder projectNameSp = new SpannableStringBuilder(model.projectName);
        //设置部分文字颜色
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.sys_bule_color));
        projectNameSp.setSpan(foregroundColorSpan, 0, model.projectName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String message = "项目下有";

        if (!model.sensorExpireCount.equals("0")) {
            message += model.sensorExpireCount + "台传感设备已经达到使用寿命，请立即更换，如未更换造成设备工作不正常，示例公司不承担任何责任！";
        }
        if (!model.sensorNearCount.equals("0")) {
            message += model.sensorNearCount + "台传感设备即将达到使用寿命，请及时更换！";
        }
        if (!model.sensorStopCount.equals("0")) {
            message += model.sensorStopCount + "台传感设备已经达到使用寿命，设备无法正常工作，请立即更换！";
        }

        // setText installs the colored name and append adds the plain message after it, so the
        // blue span stays on the name alone.
        titleTv.setText(projectNameSp);
        titleTv.append(message);

    }

}
