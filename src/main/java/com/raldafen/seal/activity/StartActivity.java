/*
 * Start screen with two buttons: one opens LoginActivity and the other opens RegisterActivity.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.raldafen.seal.R;

public class StartActivity extends AppCompatActivity implements View.OnClickListener{
    private Button btn_login;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initViews();
    }

    private void initViews() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch finishes this activity, so pressing back from login or registration
        // returns here.
        switch (v.getId()){
            case R.id.btn_login:
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                break;

            case R.id.btn_register:
                startActivity(new Intent(StartActivity.this, RegisterActivity.class));
                break;
        }
    }
}
