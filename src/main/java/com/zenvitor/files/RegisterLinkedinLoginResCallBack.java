/*
 * Holds the calling context cast to AppLoignRegisterActivity, plus a GeneralFunctions from MyApp.
 * continueLogin opens an OpenLinkedinDialog with both. The cast means the constructor must receive
 * that activity.
 */
package com.zenvitor.files;

import android.content.Context;

import com.fenlero.driver.AppLoignRegisterActivity;
import com.view.MyProgressDialog;

public class RegisterLinkedinLoginResCallBack {
    AppLoignRegisterActivity loginActivity;
    Context context;
    MyProgressDialog progressDialog;
    GeneralFunctions generalFunctions;


    public RegisterLinkedinLoginResCallBack(Context mContext) {
        this.context = mContext;
        generalFunctions = MyApp.getInstance().getGeneralFun(context);
        loginActivity = (AppLoignRegisterActivity) mContext;
    }

    public void continueLogin() {
        new OpenLinkedinDialog(context, generalFunctions);
    }
}
