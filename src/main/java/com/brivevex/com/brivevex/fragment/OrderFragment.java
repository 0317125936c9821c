/*
 * Builds an order screen with four swipeable order-list pages kept in step with a four-button
 * radio bar. Its title opens a drop-down list of order types that is fetched from the server.
 * onCreateView inflates the layout and wires the title, radio bar and pager. It then fills the
 * pager, builds the popup and its adapter, and applies a saved background image. Only then does it
 * request the type list, so every view and the adapter already exist when the response arrives.
 * Choosing a type in the popup renames the title and passes a number derived from that type's
 * channel ID to the shared Subject instance.
 */
package com.brivevex.com.brivevex.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.OrderTypeAdapter;
import com.brivevex.com.brivevex.adapter.TabPagerAdapter;
import com.brivevex.com.brivevex.bean.OrderDataBean;
import com.brivevex.com.brivevex.bean.OrderTypeBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Subject;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment{
    private ViewPager mViewpager;
    private RadioGroup mCheckRadio;
    private TextView mTitle;

    PopupWindow popupWindow;
    private List<Fragment> fmList;
    /**
     * Shared by the popup adapter, the response handler and the item click handler: the request
     * refills it in place and the click handler reads it by position. It is never reassigned.
     */
    private List<OrderTypeBean> typeDatas=new ArrayList<>();
    private static ArrayList<OrderDataBean> mOrderData=new ArrayList<>();
    private boolean isPrepared;
    /**
     * Becomes true only after a type list with State 1 has been applied; lazyLoad reads it
     * together with isPrepared and the inherited isVisible flag.
     */
    private boolean mHasLoadedOnce;
    private static int pageNum=1;
    OrderTypeAdapter typeAdapter;
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.orderfragmment, container, false);
        // Order matters here: init assigns mViewpager, which initFragment uses, and
        // initPopupwindow creates typeAdapter, which the response handler in getAllOrderClassify
        // notifies.
        init();
        initFragment();
        initPopupwindow();
        DynamicSetting();
        isPrepared=true;
        getAllOrderClassify();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared||!isVisible||!mHasLoadedOnce){
        }
    }

    /**
     * When offline, shows the error layout and makes its retry text check the connection again. If
     * the device is back online, the retry hides the layout and repeats the type request;
     * otherwise it shows the network error toast. When already online, this method only hides the
     * layout.
     */
    private void NetworkError() {
        if (!NetWorkUtils.isConn(getActivity())){
            view.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            View tvError = view.findViewById(R.id.tv_error_load);
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetWorkUtils.isConn(getActivity())){
                        view.findViewById(R.id.error_layout).setVisibility(View.GONE);
                        getAllOrderClassify();
                    }else
                        UHelper.showToast(getActivity(),getString(R.string.net_error));
                }
            });
        } else
            view.findViewById(R.id.error_layout).setVisibility(View.GONE);

    }

    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) view.findViewById(R.id.ll_background_order_fg);
        // An empty saved value or a null drawable leaves the layout's own background unchanged.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // SDK levels 17 and up use setBackground and older ones fall back to
                // setBackgroundDrawable; the NewApi suppression silences lint about the newer
                // call.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void initFragment() {
        fmList = new ArrayList<>();

        FragmentNotFinish fmNotFinish=new FragmentNotFinish();
        FragmentWaitEvaluate fmWaitEvaluate=new FragmentWaitEvaluate();
        FragmentFinish fmFinish=new FragmentFinish();
        FragmentAll fmAll=new FragmentAll();

        fmList.add(fmNotFinish);
        fmList.add(fmWaitEvaluate);
        fmList.add(fmFinish);
        fmList.add(fmAll);

        // Page order fixes the index mapping used by both listeners below: 0 FragmentNotFinish, 1
        // FragmentWaitEvaluate, 2 FragmentFinish, 3 FragmentAll.
        mViewpager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),fmList));
        mViewpager.setCurrentItem(0);
        // With four pages the farthest neighbour is three away, so a limit of 4 keeps every page
        // fragment alive while swiping instead of recreating it.
        mViewpager.setOffscreenPageLimit(4);
    }

    private void init() {
        //标题部分初始化
        view.findViewById(R.id.tvBaseTitle).setVisibility(View.GONE);
        view.findViewById(R.id.btnBaseLeftLayout).setVisibility(View.INVISIBLE);
        mTitle= (TextView) view.findViewById(R.id.tvBaseTitleClassify);
        mTitle.setText(R.string.orderFragment_title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setOnClickListener(clickListener);

        mCheckRadio= (RadioGroup) view.findViewById(R.id.radiogroup);
        mCheckRadio.setOnCheckedChangeListener(checkChangeListener);

        mViewpager= (ViewPager) view.findViewById(R.id.viewpager);
        mViewpager.setOnPageChangeListener(viewPageListener);
    }
    /**
     * Maps each radio button to a pager index, and onPageSelected does the reverse, so a tap or a
     * swipe leaves both showing the same position. When one listener triggers the other, the
     * second call targets the position already selected. Unknown ids fall to default and change
     * nothing.
     */
    RadioGroup.OnCheckedChangeListener checkChangeListener=new  RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            {
                switch (checkedId)
                {
                    case R.id.radiobuttond1:
                        mViewpager.setCurrentItem(0);
                        break;
                    case R.id.radiobuttond2:
                        mViewpager.setCurrentItem(1);
                        break;
                    case R.id.radiobuttond3:
                        mViewpager.setCurrentItem(2);
                        break;
                    case R.id.radiobuttond4:
                        mViewpager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    ViewPager.OnPageChangeListener viewPageListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position)
            {
                case 0:
                    mCheckRadio.check(R.id.radiobuttond1);
                    break;
                case 1:
                    mCheckRadio.check(R.id.radiobuttond2);
                    break;
                case 2:
                    mCheckRadio.check(R.id.radiobuttond3);
                    break;
                case 3:
                    mCheckRadio.check(R.id.radiobuttond4);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.tvBaseTitleClassify:
                    // The popup opens only while connected; offline, a title tap just shows the
                    // network error toast, even if a type list was loaded earlier.
                    if (NetWorkUtils.isConn(getActivity()))
                        showPopupwindow(v);
                    else {
                        UHelper.showToast(getActivity(),getResources().getString(R.string.net_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showPopupwindow(View title) {
        popupWindow.showAsDropDown(title);
    }

    private void initPopupwindow(){
        View typeView= LayoutInflater.from(getActivity()).inflate(R.layout.order_fm_type_pop,null);
        // Passing true makes the window focusable; with outside touch enabled and a background
        // drawable set, a tap outside the list dismisses it.
        popupWindow=new PopupWindow(typeView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);//外部点击有效
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
        ListView typeList= (ListView) typeView.findViewById(R.id.poplistview);
        typeList.setDivider(null);

        typeAdapter=new OrderTypeAdapter(getActivity(),typeDatas);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mTitle.setText(typeDatas.get(position).getChannelName());
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // The value sent is the channel ID minus 9, e.g. a type with ChannelID 12 sends 3.
                // The title keeps the chosen name until another type is picked.
                Subject.getInstance().getData(typeDatas.get(position).getChannelID()-9);
            }
        });
    }

    private void getAllOrderClassify(){
        // Entries replace the list only when the body is non-empty and "State" is 1. Each entry in
        // "Data" becomes one OrderTypeBean. A failed request leaves the list as it was and says so.
        StringRequest getTypeDatas=new StringRequest(Request.Method.GET, "http://203.0.113.10/api/Module/GetSysteModule", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!response.isEmpty()){
                        JSONObject object=new JSONObject(response);
                        // optInt yields 0 when State is missing or not a number, so such a body is
                        // ignored like any other state that is not 1.
                        if (object.optInt("State")==1) {
                            JSONArray js = object.optJSONArray("Data");
                            typeDatas.clear();
                            for (int i = 0; i < js.length(); i++) {
                                OrderTypeBean bean = new OrderTypeBean();
                                // The opt getters return default values for missing fields, so an
                                // incomplete entry still becomes a bean instead of stopping the
                                // loop.
                                bean.setChannelID(js.optJSONObject(i).optInt("ChannelID"));
                                bean.setChannelName(js.optJSONObject(i).optString("ChannelName"));
                                typeDatas.add(bean);
                            }
                            typeAdapter.notifyDataSetChanged();
                            mHasLoadedOnce=true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure=new Failure(error,getContext());
                failure.toastData(error,getContext());
            }
        });
        // The tag lets cancelAll on the shared request queue drop this request by name.
        getTypeDatas.setTag("GET_ORDER_TYPE");
        MyApplication.getHttpQueue().add(getTypeDatas);
    }
}
