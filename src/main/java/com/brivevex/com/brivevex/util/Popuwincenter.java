/*
 * Builds a popup menu from R.layout.fixingone_pop with four entries: three switch MainActivity to
 * a tab chosen through SystemConfig.SHOUYE_STATE_TAB_STYPE, and one places a phone call to a
 * service number. The caller gets the PopupWindow back and must show it; every click handler
 * dismisses it after acting.
 */
package com.brivevex.com.brivevex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.MainActivity;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;

public class Popuwincenter {
	
	public static PopupWindow initpoowincenter(final Context context) {  
		 View popviewcenter = LayoutInflater.from(context).inflate(  
	                R.layout.fixingone_pop, null);
	
	    // The last argument makes the window focusable, and setOutsideTouchable together with a
	    // background drawable lets a touch outside the popup close it.
	    final PopupWindow popwindowcenter = new PopupWindow(popviewcenter, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
	    popwindowcenter.setOutsideTouchable(true); 	
	    popwindowcenter.setBackgroundDrawable(new BitmapDrawable());
	    TextView shouye=(TextView)popviewcenter.findViewById(R.id.shouye);
	    TextView wode=(TextView)popviewcenter.findViewById(R.id.wode);
	    TextView dingdan=(TextView)popviewcenter.findViewById(R.id.dingdan);
	    final TextView oneKey=(TextView)popviewcenter.findViewById(R.id.onekey_makeorder);

	    
	    shouye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The tab value is written before MainActivity starts; FLAG_ACTIVITY_CLEAR_TOP
				// removes activities above an existing MainActivity instead of stacking a new one.
				SystemConfig.SHOUYE_STATE_TAB_STYPE=1;
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

				popwindowcenter.dismiss();
			}
		});
	    wode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Same as the first entry, with tab value 3.
				SystemConfig.SHOUYE_STATE_TAB_STYPE=3;
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				popwindowcenter.dismiss();
			}
		});
	    dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Without the isdefult flag the user is sent to LoginActivity and the tab value is
				// left unchanged; with it, tab value 2 is set.
				boolean isrules=MyPreference.getBooleanValue("isdefult", false);
				if(!isrules){
					popwindowcenter.dismiss();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);

				}else{
					SystemConfig.SHOUYE_STATE_TAB_STYPE=2;
					intent.setClass(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
				popwindowcenter.dismiss();
			}
		});

        oneKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL dials at once and needs the CALL_PHONE permission; hyphens are
                // stripped from the string resource, e.g. 400-123-4567 becomes tel:4001234567.
                intent.setData(Uri.parse("tel:" + context.getResources().getString(R.string.fixone_service_tel).replace("-", "")));
                context.startActivity(intent);

                popwindowcenter.dismiss();
            }
        });
	    return popwindowcenter;
	}
}
