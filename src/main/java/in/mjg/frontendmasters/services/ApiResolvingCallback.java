package in.mjg.frontendmasters.services;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns OkHttp results into ApiResolvedCallback calls. A transport failure gives status 0 and no
 * JSON. Non-2xx gives an ApiException plus the parsed body. Read or parse failures keep the real
 * status code.
 * Errors, bodies and status codes all reach the caller through notifyResolved on the handler's
 * thread.
 */
class ApiResolvingCallback implements Callback {

	final Api.ApiResolvedCallback callback;
	final Api api;

	ApiResolvingCallback(Api api, Api.ApiResolvedCallback callback){
		this.api = api;
		this.callback = callback;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		FirebaseCrashlytics.getInstance().recordException(e);
		api.notifyResolved(e, new Api.ApiResponse(0, null), callback);
	}

	@Override
	public void onResponse(Call call, Response response) {

		try {
			String body = response.body().string();
			String logLine = body == null ? "null" : StringUtils.substring(body, 0, 100);
			Log.i(Api.TAG, logLine);
			FirebaseCrashlytics.getInstance().log(logLine);
			JSON json = (JSON) JSON.parse(body);
			Api.ApiException error = null;
			Integer statusCode = response.code();
			if ((statusCode >= 200 && statusCode <= 299) == false){
				String message = Api.getErrorMessage(json);
				// ApiException is an inner class of Api, so creating one needs an Api instance.
				error = api.new ApiException(statusCode, message);
				FirebaseCrashlytics.getInstance().recordException(error);
			}
			Api.ApiResponse apiResponse = new Api.ApiResponse(statusCode, json);
			api.notifyResolved(error, apiResponse, callback);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			api.notifyResolved(e, new Api.ApiResponse(response.code(), null), callback);
		}
	}
}
