/*
 * Shows a centred, untitled loading dialog as soon as an instance is built, and hides it later
 * through a static method that reads a shared static field.
 */
package com.cydanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.cydanex.R;

/**
 * 加载等待框
 *
 */
public class DialogLoadData {
    private Context context;
    /**
     * Each constructor call overwrites this field, so dialogDismiss hides only the newest dialog;
     * before any instance is created the field is null.
     */
    private static Dialog dialogLoadData ;

    public DialogLoadData(Context context) {
        this.context = context;

        dialogLoadData = new Dialog(context);
        dialogLoadData.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示title
        dialogLoadData.setContentView(R.layout.dialog_loaddata);

        dialogLoadData.setCanceledOnTouchOutside(false);// 不可以点击边界取消
        dialogLoadData.getWindow().setGravity(Gravity.CENTER);// 居中显示

        dialogLoadData.show();

    }

    public static Dialog dialogDismiss(){
        dialogLoadData.dismiss();
        return dialogLoadData;
    }

}
