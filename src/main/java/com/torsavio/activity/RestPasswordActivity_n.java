/*
 * Changes the signed-in user's password. Submit validates the three fields locally, MD5-hashes the
 * old and new values into a JSON body, flattens it to a map and sends it by PUT. passwordCallback
 * only forwards the raw response to passwordHandler, which parses ResultCode on the main thread.
 * Success blanks the saved password, returns RESULT_OK and closes the screen. Code 99 blanks it
 * and opens the login screen instead. onDestroy nulls the views, and the handler checks
 * submit_button first so that a response arriving after the screen is gone is dropped.
 */
package com.torsavio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RestPasswordActivity_n extends ActivitySupport {

    private Button button_return;
    private Button submit_button;
    private EditText edit_oldpassword;
    private EditText edit_newpassword;
    private EditText edit_confireword;
    private Button button_yes;
    private User myuser;
    private String old_password;
    private String new_password;
    private String conf_password;
    private Map<String, String> map;
    /**
     * Only RESET_PASSWORD responses are forwarded. The body may be null and is passed through
     * unchanged under the PASSWORD key.
     */
    private MyNetCallBack passwordCallback = new MyNetCallBack() {
        @Override
        public void back(String data, int url) {
            switch (url) {
                case HttpConstant.RESET_PASSWORD://重置密码
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("PASSWORD", data);
                    msg.setData(bundle);
                    passwordHandler.sendMessage(msg);
                    break;
            }
        }
    };
    private Handler passwordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // submit_button is nulled in onDestroy, so this is how a late response is recognised
            // once the activity is gone. Without this check, the setEnabled calls below would
            // throw.
            if (submit_button == null) {
                return; // 界面已关闭
            }
            if (msg.getData().getString("PASSWORD") == null) {
                submit_button.setEnabled(true);
                toast("网络连接失败，请稍后再试");
                return;
            }
            JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PASSWORD"));
            try {
                JSONObject person = (JSONObject) jsonParser.nextValue();

                // Any code other than "0" is an error. "99" also blanks the stored password and
                // routes to LoginActivity_n before ErrorMessage is toasted.
                if (!person.getString("ResultCode").equals("0")) {
                    submit_button.setEnabled(true);
                    if (person.getString("ResultCode").equals("99")) {
                        MyPreference.getInstance(RestPasswordActivity_n.this).SetPassword("");
                        Intent dIntent = new Intent(RestPasswordActivity_n.this, LoginActivity_n.class);
                        startActivity(dIntent);
                        finish();
                    }
                    toast(person.getString("ErrorMessage"));
                } else {
                    // On success the stored password is blanked just as for code 99, then the
                    // launching Intent is returned with RESULT_OK and the screen closes.
                    submit_button.setEnabled(true);
                    MyPreference.getInstance(context).SetPassword("");
                    toast("修改成功");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        initView();
        setListener();
    }

    private void initView() {
        myuser = (User) getApplicationContext();
        button_return = (Button) findViewById(R.id.button_return);
        submit_button = (Button) findViewById(R.id.submit_button);
        edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_confireword = (EditText) findViewById(R.id.edit_confireword);
        button_yes = (Button) findViewById(R.id.button_yes);
    }

    private void setListener() {
        button_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                old_password = edit_oldpassword.getText().toString();
                new_password = edit_newpassword.getText().toString();
                conf_password = edit_confireword.getText().toString();
                // Checks run in order: each field must be non-empty, then all three must be 6 to
                // 12 characters, then old must differ from new and new must equal confirm. For
                // example, old "abcdef", new "abcdeg" and confirm "abcdeg" pass, while a
                // 5-character confirm shows the length message even when the other two are valid.
                if (old_password.equals("")) {
                    errorMessage("请输入旧密码");
                } else if (new_password.equals("")) {
                    errorMessage("请输入新密码");
                } else if (conf_password.equals("")) {
                    errorMessage("请输入确认密码");
                } else if (old_password.length() >= 6 && old_password.length() <= 12 && new_password.length() >= 6 && new_password.length() <= 12 && conf_password.length() >= 6 && conf_password.length() <= 12) {
                    if (old_password.equals(new_password)) {
                        errorMessage("原密码与新密码不能相同");
                    } else if (!new_password.equals(conf_password)) {
                        errorMessage("新密码与确认密码不相同");
                    } else if (old_password.equals(conf_password)) {
                        errorMessage("原密码与确认密码不能相同");
                    } else {
                        // Stays disabled until passwordHandler runs, so a second tap cannot send a
                        // duplicate PUT.
                        submit_button.setEnabled(false);
                        getNewPasswordJSON();
                    }
                } else {
                    errorMessage("密码长度为6到12位");
                }
            }
        });
    }

    /**
     * Passwords are sent only as ActivityUtils.MD5 hashes. A JSONException while building is only
     * logged, and whatever the object holds is still sent.
     */
    private void getNewPasswordJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", myuser.getUserId_2());
            jsonObject.put("OldPassword", ActivityUtils.MD5(old_password));
            jsonObject.put("NewPassword", ActivityUtils.MD5(new_password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNewPassword(jsonObject.toString());
    }

    /**
     * The JSON text is converted to a String map because requestByPut takes a Map. The map is kept
     * in a field and released in onDestroy.
     */
    private void setNewPassword(String json) {
        map = ActivityUtils.getJsonParser(json);
        NetWorkHelper.requestByPut(context, HttpConstant.IMAGE_URL + "/mobile/api/user/findpassword", passwordCallback, HttpConstant.RESET_PASSWORD, map, myuser, false);
    }

    private void errorMessage(String message) {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, 3000).show();
    }

    @Override
    public void onDestroy() {
        // Nulling the views here is what lets passwordHandler detect a closed screen.
        // super.onDestroy runs last.
        button_return = null;
        submit_button = null;
        edit_oldpassword = null;
        edit_newpassword = null;
        edit_confireword = null;
        button_yes = null;
        map = null;
        super.onDestroy();
    }
}
