/*
 * Common parent of MainActivity and QuestionItemActivity; onCreate only forwards to
 * AppCompatActivity, adding no behavior.
 */
package com.ixtelor.ruankao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 基类Activity
 */
public class RuanKaoBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
