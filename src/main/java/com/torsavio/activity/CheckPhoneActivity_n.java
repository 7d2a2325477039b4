/*
 * Verifies a phone number by SMS code before opening SetPhoneActivity_n. Tapping lay_getCode with
 * a number of at least 11 characters sends a GET asking the server for a code. On a ResultCode of
 * "0", a countdown starts on that button, driven by a Handler that reposts a Runnable every
 * second. Tapping getCode sends the number and the entered code for checking and, on success,
 * opens SetPhoneActivity_n for a result. Network callbacks pass their raw JSON to Handlers inside
 * a Bundle, so parsing and view updates run in handleMessage, and each button stays disabled while
 * its request is in flight.
 */
package com.torsavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.xmpp.ActivitySupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckPhoneActivity_n extends ActivitySupport implements android.view.View.OnClickListener {
    private Button button_return;
    private EditText phoneName;
    private RelativeLayout lay_getCode;
    private TextView tv_code;
    private EditText ed_code;
    private Button getCode;
    /**
     * The application context cast to User, passed to every NetWorkHelper request.
     */
    private User myuser;
    /**
     * Parameters of the latest request; each request overwrites it and onDestroy clears it.
     */
    public Map<String, String> map;//请求的参数
    /**
     * Seconds left on the resend countdown. It starts at 60, returns to 60 when it reaches zero,
     * and can be replaced by a time value from a request-code-2 result.
     */
    private int count = 60;
    /**
     * Created in setView or onActivityResult; runnable reposts itself through it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getphone_verification);

        initView();
        initListener();
    }

    private void initView() {
        button_return = (Button) findViewById(R.id.button_return);
        phoneName = (EditText) findViewById(R.id.userphone);
        lay_getCode = (RelativeLayout) findViewById(R.id.lay_getCode);
        tv_code = (TextView) findViewById(R.id.tv_code);
        ed_code = (EditText) findViewById(R.id.ed_code);
        getCode = (Button) findViewById(R.id.getCode);

        // Prefills the field with the SIM's line number, which may be empty or null depending on
        // the carrier and permissions.
        TelephonyManager phoneMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phoneName.setText(phoneMgr.getLine1Number());

        myuser = (User) getApplicationContext();
    }

    private void initListener() {
        lay_getCode.setOnClickListener(this);
        button_return.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                // Sends the launching intent back as the result with RESULT_OK before closing.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.lay_getCode:
                // Only the length is checked: an empty number or one under 11 characters gets the
                // same prompt, while anything of 11 characters or more is sent.
                if (phoneName.getText().toString().length()>0) {
                    if (phoneName.getText().toString().length()<11) {
                        Alert("请输入11位手机号码");
                    } else {
                        // Disabled to block repeated sends. registerHandler re-enables it on
                        // failure, and the countdown re-enables it when it ends.
                        lay_getCode.setEnabled(false);
                        setVerificationCodeJSON(phoneName.getText().toString());
                    }
                } else {
                    Alert("请输入11位手机号码");
                }
                break;
            case R.id.getCode:
                if(!"".equals(ed_code.getText().toString())) {
                    // Disabled until verificationHandler gets a reply; the handler re-enables it
                    // whether the check fails or succeeds.
                    getCode.setEnabled(false);
                    getVerificationJSON();
                } else {
                    Alert("请输入验证码");
                }
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void getVerificationJSON() {
        // Builds an object with target (the number) and code (the entered code) and hands its text
        // to setVerification, which passes it through ActivityUtils.getJsonParser to get the
        // request map.
        JSONObject jsonObject = new JSONObject();
        try {
            //向JSON中添加类对象
            jsonObject.put("target", phoneName.getText().toString());
            jsonObject.put("code",ed_code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setVerification(jsonObject.toString());
    }

    private void setVerification(String json){
        map = ActivityUtils.getJsonParser(json);
        // Sent with requestForJSON under the VerificationCode id, which is the id
        // verificationCallback switches on.
        NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/VerificationCode", verificationCallback,
                HttpConstant.VerificationCode, map, myuser, false);
    }

    /**
     * Runs when the check request finishes. Only the raw string is forwarded, so all parsing and
     * UI work stays in verificationHandler; null data means the request failed.
     */
    private MyNetCallBack verificationCallback = new MyNetCallBack() {
        @Override
        public void back(String data, int url) {
            switch (url) {
                case HttpConstant.VerificationCode://有效验证码获取
                    if (data != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("VerificationCode", data);
                        msg.setData(bundle);
                        verificationHandler.sendMessage(msg);
                    } else {
                        // sendEmptyMessage produces a message whose data Bundle is empty, so
                        // getString returns null and the handler treats the message as a network
                        // failure.
                        verificationHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler verificationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // getCode is nulled in onDestroy, so a reply that arrives after the screen closes is
            // dropped here.
            if (getCode == null) {
                return; // 界面已关闭
            }
            String verifiactionCode = msg.getData().getString("VerificationCode");
            if (verifiactionCode == null) {
                getCode.setEnabled(true);
                Alert("网络连接失败，请稍后再试");
                return;
            }
            JSONTokener jsonParser = new JSONTokener(verifiactionCode);
            JSONObject person = null;
            try {
                // Expects a JSON object whose ResultCode is a string. "0" means the code matched;
                // any other value shows the server's ErrorMessage.
                person = (JSONObject) jsonParser.nextValue();
                if(!person.getString("ResultCode").equals("0")){
                    getCode.setEnabled(true);
                    Alert(person.getString("ErrorMessage"));
                }else{
                    getCode.setEnabled(true);
                    Intent dIntent = new Intent(CheckPhoneActivity_n.this, SetPhoneActivity_n.class);
                    dIntent.putExtra("username", phoneName.getText().toString());
                    dIntent.putExtra("verification",ed_code.getText().toString());
                    // Uses request code 1, while onActivityResult acts only on request code 2.
                    startActivityForResult(dIntent, 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * 注册
     */
    private void setVerificationCodeJSON(String phoneNum) {
        // Sent as query parameters by requestByGet under the same VerificationCode id as the check
        // request. The two requests are told apart only by their separate callbacks and Handlers.
        map = new HashMap<String, String>();
        map.put("target",phoneNum);
        map.put("Type","2");
        NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/VerificationCode", registerCallback,
                HttpConstant.VerificationCode, map, myuser, false);
    }

    private MyNetCallBack registerCallback = new MyNetCallBack() {
        @Override
        public void back(String data, int url) {
            switch (url) {
                case HttpConstant.VerificationCode://获取验证码
                    if (data != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("VerificationCode", data);
                        msg.setData(bundle);
                        registerHandler.sendMessage(msg);
                    } else {
                        // Empty message, so registerHandler finds no string and reports a network
                        // failure.
                        registerHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler registerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // phoneName is nulled in onDestroy, so replies that arrive after the screen closes are
            // ignored.
            if (phoneName == null) {
                return; // 界面已关闭
            }
            String data = msg.getData().getString("VerificationCode");
            if (data == null) {
                lay_getCode.setEnabled(true);
                Alert("网络连接失败，请稍后再试");
                return;
            }
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject person = null;
            try {
                person = (JSONObject) jsonParser.nextValue();
                if(!person.getString("ResultCode").equals("0")){
                    lay_getCode.setEnabled(true);
                    Alert(person.getString("ErrorMessage"));
                }else{
                    // On ResultCode "0" the countdown starts, and lay_getCode stays disabled until
                    // it ends.
                    setView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    };


    private void setView(){
        // A new Handler is made for each start; the first tick runs one second later.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);//每隔1s执行
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            if (String.valueOf(count).equals("0")) {
                lay_getCode.setBackgroundResource(R.drawable.getcode);
                tv_code.setText("重新获取");
                lay_getCode.setEnabled(true);
                count = 60;
                handler.removeCallbacks(runnable);
            } else {
                count--;
                lay_getCode.setBackgroundResource(R.drawable.getcode2);
                tv_code.setText(count + "秒");
                // Reposting this same Runnable keeps the one-second cadence until count reaches 0.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A time string in the result extras resumes the countdown from that many seconds;
                // Integer.valueOf throws NumberFormatException on a non-numeric value.
                if(data.getExtras().getString("time") != null){
                    count = Integer.valueOf(data.getExtras().getString("time"));
                    handler = new Handler();
                    handler.postDelayed(runnable, 1000);//每隔1s执行
                    // 定时器代码
                }
                break;
        }


    }

    //弹出框
    private void Alert(String message){
        // One-button dialog whose button only dismisses it.
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On every press, if the focused view is an EditText and the press falls outside its
            // bounds, the soft keyboard is hidden. The press is then dispatched normally either
            // way.
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent( ev );
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are window coordinates compared with getX and getY, using strict comparisons.
            // For example, an input at (40,300) sized 600x100 keeps a touch at (200,350) but hides
            // the keyboard for a touch at (200,450); a touch exactly on an edge counts as outside.
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }



    @Override
    public void onDestroy() {
        // Nulling getCode and phoneName lets the two Handlers detect that the screen has closed
        // and drop late replies.
        button_return = null;
        phoneName = null;
        map = null;
        ed_code = null;
        getCode = null;
        super.onDestroy();
    }

}
