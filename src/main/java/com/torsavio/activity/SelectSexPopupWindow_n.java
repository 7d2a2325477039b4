/*
 * Shows a gender picker and returns the choice through the genderIndex extra on the launching
 * Intent: 0, 1 or 2 for the three choice buttons, and -1 for cancel or for any touch the buttons
 * do not consume. The result code is RESULT_CANCELED in every case, so callers can tell a pick
 * from a cancel only by reading genderIndex. Each path finishes the activity right after setting
 * the result.
 */
package com.torsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.torsavio.xmpp.ActivitySupport;

public class SelectSexPopupWindow_n extends ActivitySupport implements View.OnClickListener {

    private Button btn_take_secret;
    private Button btn_take_man;
    private Button btn_cancel;
    private Button btn_take_woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_sex);
        initView();
        setListener();
    }

    private void initView() {
        btn_take_secret = (Button) findViewById(R.id.btn_take_secret);
        btn_take_man = (Button) findViewById(R.id.btn_take_man);
        btn_take_woman = (Button) findViewById(R.id.btn_take_woman);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
    }

    private void setListener() {
        btn_cancel.setOnClickListener(this);
        btn_take_secret.setOnClickListener(this);
        btn_take_man.setOnClickListener(this);
        btn_take_woman.setOnClickListener(this);
    }

    /**
     * Touches that no child view consumed land here and count as a cancel with index -1. Returning
     * true marks the event handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intent intent4 = getIntent();
        intent4.putExtra("genderIndex", -1);
        setResult(RESULT_CANCELED, intent4);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                Intent intent4 = getIntent();
                intent4.putExtra("genderIndex", -1);
                setResult(RESULT_CANCELED, intent4);
                finish();
                break;
            case R.id.btn_take_secret:
                Intent intent1 = getIntent();
                intent1.putExtra("genderIndex", 0);
                setResult(RESULT_CANCELED, intent1);
                finish();
                break;
            case R.id.btn_take_man:
                Intent intent2 = getIntent();
                intent2.putExtra("genderIndex", 1);
                setResult(RESULT_CANCELED, intent2);
                finish();
                break;
            case R.id.btn_take_woman:
                Intent intent3 = getIntent();
                intent3.putExtra("genderIndex", 2);
                setResult(RESULT_CANCELED, intent3);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Button references are dropped before the superclass teardown runs.
        btn_take_secret = null;
        btn_take_man = null;
        btn_cancel = null;
        btn_take_woman = null;
        super.onDestroy();
    }
}
