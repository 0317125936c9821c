/*
 * Keeps the saved login token fresh for its subclasses and turns visibility changes into a
 * lazy-load hook. When the "isdefult" preference is true, onCreate starts a chain of GET requests
 * on the app-wide Volley queue. checkToken validates the stored token, and on success getSalt
 * fetches a salt for the stored mobile. getToken then encrypts mobile, stored password and salt
 * into an sn parameter and saves the token the server returns. A rejected check or token request
 * shows the server message and opens LoginActivity. Subclasses supply lazyLoad, which runs each
 * time setUserVisibleHint reports the fragment as visible.
 */
package com.brivevex.com.brivevex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.AES_util;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Host activity captured in onAttach, used by the response callbacks for toasts.
     */
    private Context context;
    /**
     * Mirrors the last user-visible hint so subclasses can test it outside onVisible and
     * onInvisible.
     */
    protected boolean isVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕竖向
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The chain only starts while "isdefult" is true; checkToken sets it back to false when
        // the server rejects the token, so later onCreate calls skip the check.
        if (MyPreference.getBooleanValue("isdefult",false)) {
            checkToken();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onAttach(Activity activity) {
        this.context=activity;
        super.onAttach(activity);
    }
    public void checkToken(){
        // Without a connection only a toast is shown; no request is queued and the stored token is
        // left as is.
        if(!NetWorkUtils.isConn(getContext())){
            UHelper.showToast(getContext(),getString(R.string.net_error));
        }else {
            // An empty default is still sent, so a missing token is judged by the server rather
            // than here.
            final String token=MyPreference.getStringValue("token","");
            final StringRequest request=new StringRequest(
                    Request.Method.GET, "http://203.0.113.10/api/UserInfo/GetPassToken?token=" + token,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(response!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    // optInt yields 0 when "State" is missing, so any body without
                                    // State 1 takes the rejection branch.
                                    if(jsonObject.optInt("State")==1){
                                        getSalt();
                                    }else {
                                        UHelper.showToast(context,jsonObject.optString("Message"));
                                        //isdefult改回false
                                        MyPreference.setBooleanValue("isdefult",false);
                                        Intent intent=new Intent(getActivity(),LoginActivity.class);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only logged; no toast and no navigation
                                    // follow.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Failure failure=new Failure(error,getContext());
                            failure.toastData(error,context);
                        }
                    });
            // All three steps use this tag, so cancelling the queue by it stops whichever step is
            // still pending.
            request.setTag("GET_PASSTOKEN");
            MyApplication.getHttpQueue().add(request);
        }

    }
    public void getSalt(){
        final String mobile=MyPreference.getStringValue("mobile","");
        final StringRequest request=new StringRequest(
                Request.Method.GET, "http://203.0.113.10/api/Authorize/GetSalt/?mobile=" + mobile ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // Any State other than 1 ends the chain here without a message,
                                // leaving the stored token unchanged.
                                if(jsonObject.optInt("State")==1){
                                    // getString, unlike optString, throws when "Data" is missing,
                                    // which lands in the catch below.
                                    String Salt=jsonObject.getString("Data");
                                    getToken(Salt);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Failure failure=new Failure(error,getContext());
                        failure.toastData(error,getContext());
                    }
                });
        request.setTag("GET_PASSTOKEN");
        MyApplication.getHttpQueue().add(request);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so isVisible and the hook that runs match
        // what getUserVisibleHint reports.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Default visible hook; a subclass that overrides it must call lazyLoad itself if it still
     * wants loading.
     */
    protected void onVisible(){
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible(){}
    public void getToken(String data){
        String mobile=MyPreference.getStringValue("mobile","");
        String Salt=data;
        String password=MyPreference.getStringValue("password","");
        String psw = null;
        String param = null;
        try {
            // The decrypted password is split on "|" and its second field taken, e.g. "a|b|c"
            // gives "b"; fewer than two fields throws and is caught below.
            psw = AES_util.aesDecrypt(password).split("\\|")[1];
            // The sn value encrypts "mobile|psw|salt"; for mobile m, password field p and salt s
            // the plain text is "m|p|s".
            param = AES_util.aesEncrypt(mobile + "|" + psw + "|" + Salt);
        } catch (Exception e) {
            // After any failure here psw and param stay null, and the request below still goes out
            // with param concatenated as the text "null".
            e.printStackTrace();
        }
        StringRequest stringRequest=new StringRequest(
                Request.Method.GET,
                "http://203.0.113.10/api/Authorize/GetToken/?sn=" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                if(jsonObject.optInt("State")==1){
                                    String Token=jsonObject.getString("Data");
                                    // The new token replaces the one under "token", which
                                    // checkToken and the order list requests read.
                                    MyPreference.setStringValue("token",Token);
                                }else {
                                    UHelper.showToast(getContext(),jsonObject.optString("Message"));
                                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                                    // Unlike checkToken's rejection path, this opens login for a
                                    // result with SystemConfig.REQUEST_CODE and leaves "isdefult"
                                    // unchanged.
                                    startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure=new Failure(error,getContext());
                failure.toastData(error,getContext());
            }
        });
        stringRequest.setTag("GET_PASSTOKEN");
        MyApplication.getHttpQueue().add(stringRequest);
    }
}
