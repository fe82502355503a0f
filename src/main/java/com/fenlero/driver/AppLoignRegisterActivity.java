/*
 * Sign-in screen that shows its title and a LinkedIn button in the user's language, and hands the
 * button tap to RegisterLinkedinLoginResCallBack, which continues the login from this activity.
 */
package com.fenlero.driver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.RegisterLinkedinLoginResCallBack;
import com.view.MButton;
import com.view.MTextView;

public class AppLoignRegisterActivity extends AppCompatActivity {

    GeneralFunctions generalFunc;
    MTextView titleTxt;
    MButton linkedinBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_login_register);

        generalFunc = MyApp.getInstance().getGeneralFun(this);
        titleTxt = findViewById(R.id.titleTxt);
        linkedinBtn = findViewById(R.id.linkedinBtn);

        titleTxt.setText(generalFunc.retrieveLangLBl("Sign in", "LBL_SIGN_IN_TXT"));
        linkedinBtn.setText(generalFunc.retrieveLangLBl("Sign in with LinkedIn", "LBL_LINKEDIN_LOGIN"));
        // A new callback object is created on each tap, with this activity as its context.
        linkedinBtn.setOnClickListener(v -> new RegisterLinkedinLoginResCallBack(this).continueLogin());
    }
}
