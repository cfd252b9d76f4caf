/*
 * Builds a themed Android dialog from settings collected through chained Builder setters. Each
 * setter only stores a value and returns the same Builder, so nothing touches views until create()
 * runs. create() inflates one layout and sets the window width to the screen width minus 40dp. It
 * then fills the title, message, two buttons and an optional custom view, hiding each text part
 * whose string is null or blank and hiding the custom area when no view was given. Button taps go
 * to the stored listener, or dismiss the dialog when no listener was set.
 */
package com.calleto.androidgzz.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.utils.DisplayUtil;

public class CustomThemeDialog extends Dialog {

    public CustomThemeDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor so that the dialog takes the R.style.mystyle theme.
     */
    public CustomThemeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleStr, messageStr, confirmStr, cancelStr;
        private View contentView;

        /**
         * -1 is a sentinel meaning the layout's own gravity for the message is kept; any other
         * value goes to TextView.setGravity.
         */
        private int gravity = -1;
        /**
         * Either a LayoutParams constant or a pixel height; create() applies it even when the
         * message is hidden.
         */
        private int messageTvHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        /**
         * A RelativeLayout rule verb passed to addRule on the confirm button, for example
         * ALIGN_PARENT_RIGHT by default or ALIGN_PARENT_LEFT.
         */
        private int positionBtnGravity = RelativeLayout.ALIGN_PARENT_RIGHT;

        /**
         * These view references are reassigned on every create() call, so they always point into
         * the most recently inflated layout.
         */
        private TextView messageTv;
        private TextView titleTv;
        private Button confirmBtn, cancelBtn;
        private LinearLayout customViewLayout;
        private RelativeLayout cancelLayout;

        private DialogInterface.OnClickListener onConfirmClickListener, onCancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置对话框的消息文字
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.messageStr = message;
            return this;
        }

        /**
         * 设置对话内的对齐方式
         *
         * @param gravity
         * @return
         */
        public Builder setMessageGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 设置消息内容的高度
         *
         * @param messageTvHeight
         * @return
         */
        public Builder setMessageHeight(int messageTvHeight) {
            this.messageTvHeight = messageTvHeight;
            return this;
        }

        /**
         * 设置对话标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.titleStr = title;
            return this;
        }

        /**
         * 设置自定义对话框布局
         *
         * @param view
         * @return
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * 设置确定按钮位置
         *
         * @param gravity
         * @return
         */
        public Builder setPositiveButtonGravity(int gravity) {
            // The rule is added on top of any rules the layout already gives the button; it does
            // not replace them.
            this.positionBtnGravity = gravity;
            return this;
        }

        /**
         * 设置对话内的按钮文字
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            // Blank or null text hides the confirm button in create(); a null listener makes a tap
            // just dismiss the dialog.
            this.confirmStr = positiveButtonText;
            this.onConfirmClickListener = listener;
            return this;
        }

        /**
         * 设置对话内取消按钮文字
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            // Blank or null text hides the whole cancel layout, not only the button; a null
            // listener makes a tap just dismiss the dialog.
            this.cancelStr = negativeButtonText;
            this.onCancelClickListener = listener;
            return this;
        }

        /**
         * 获取对话实体（与show配合，进行对外的一些方法）
         *
         * @return
         */
        public CustomThemeDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomThemeDialog dialog = new CustomThemeDialog(context, R.style.mystyle);
            View layout = layoutInflater.inflate(R.layout.dialog_theme_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is in pixels; for example, if dip2px turns 40dp into 120, a 1080-pixel-wide
            // screen gives a 960-pixel dialog.
            lp.width = Constant.display.widthPixels - DisplayUtil.dip2px(context, 40.0F);
            dialog.getWindow().setAttributes(lp);

            // Each ID must exist in dialog_theme_custom with the cast type, or these lines throw
            // or later calls hit null.
            titleTv = (TextView) layout.findViewById(R.id.title);
            messageTv = (TextView) layout.findViewById(R.id.message);
            confirmBtn = (Button) layout.findViewById(R.id.btn_comfirm);
            cancelBtn = (Button) layout.findViewById(R.id.btn_cancle);
            customViewLayout = (LinearLayout) layout.findViewById(R.id.custom_view_layout);
            cancelLayout = (RelativeLayout) layout.findViewById(R.id.cancle_layout);

            // Only a value other than the -1 default overrides the layout's gravity.
            if (gravity != -1) {
                //设置对齐方式
                messageTv.setGravity(gravity);
            }

            //配置标题
            if (titleStr != null && titleStr.trim().length() != 0) {
                titleTv.setText(titleStr);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            //设置默认加粗
            TextPaint tp = titleTv.getPaint();
            // The title is bolded whether or not it is shown.
            tp.setFakeBoldText(true);

            //设置内容
            if (messageStr != null && messageStr.trim().length() != 0) {
                messageTv.setText(messageStr);
            } else {
                messageTv.setVisibility(View.GONE);
            }
            //重置内容高度
            ViewGroup.LayoutParams layoutParams = messageTv.getLayoutParams();
            // Width is always forced to MATCH_PARENT; only the height comes from the builder.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = messageTvHeight;
            messageTv.setLayoutParams(layoutParams);

            //重置确定按钮位置
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) confirmBtn.getLayoutParams();
            relativeParams.addRule(positionBtnGravity);
            confirmBtn.setLayoutParams(relativeParams);

            //设置确定按钮
            if (confirmStr != null && confirmStr.trim().length() != 0) {
                confirmBtn.setText(confirmStr);
                if (onConfirmClickListener != null) {
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is not dismissed automatically; the listener must call
                            // dismiss() on the passed dialog if it should close.
                            onConfirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a listener, the confirm button still closes the dialog.
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                //如果确定按钮文字为空的话，就不显示确定按钮
                confirmBtn.setVisibility(View.GONE);
            }

            //设置取消按钮
            if (cancelStr != null && cancelStr.trim().length() != 0) {
                cancelBtn.setText(cancelStr);
                if (onCancelClickListener != null) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // As with confirm, the listener receives BUTTON_NEGATIVE and is
                            // responsible for dismissing.
                            onCancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                //如果取消按钮文字为空的话，就不显示取消按钮
                cancelLayout.setVisibility(View.GONE);
            }

            //重置布局层次
            if (contentView != null) {
                //清空布局内容
                customViewLayout.removeAllViews();
                //添加布局内容
                customViewLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                //清空布局内容
                customViewLayout.removeAllViews();
                //移除布局内容
                customViewLayout.setVisibility(View.GONE);
            }

            // Taps outside do not close the dialog; the back key can still cancel it because
            // cancelable is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            // The caller still has to call show() on the returned dialog.
            return dialog;
        }
    }
}
