/*
 * Maps a Volley request error to a localized message and shows it as a toast through
 * UHelper.showToast. toastData reads its own arguments, not the fields set by the constructor.
 */
package com.brivevex.com.brivevex.velloyfailure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.util.UHelper;

public class Failure {

	VolleyError error;
	Context context;

	public Failure(VolleyError error, Context context) {
		this.error = error;
		this.context = context;

	}

	public void toastData(VolleyError error, Context context) {
		Toast mToast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout,
				null);
		TextView tvToast = (TextView) view.findViewById(R.id.tvToast);
		// Fallback text kept when a non-null error matches none of the four types checked below.
		String messExtra = "请求错误";
		// A null error shows nothing at all.
		if (error != null) {
			if (error instanceof TimeoutError) {
				messExtra = context.getString(R.string.net_request_timeout);
				tvToast.setText(R.string.net_request_timeout);
			} else if (error instanceof ServerError) {
				messExtra = context.getString(R.string.net_server_error);
				tvToast.setText(R.string.net_server_error);
			} else if (error instanceof NoConnectionError) {
				messExtra = context.getString(R.string.net_connection_error);
				tvToast.setText(R.string.net_connection_error);
			} else if (error instanceof NetworkError) {
				messExtra = context.getString(R.string.net_networkerror_error);
				tvToast.setText(R.string.net_networkerror_error);
			}

			UHelper.showToast(context, messExtra);
			
		}

	}
}
