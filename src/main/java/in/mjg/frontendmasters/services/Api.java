/*
 * Sends JSON HTTP requests through OkHttp and hands each outcome to an ApiResolvedCallback on the
 * handler's thread. The single shared instance must get a Context through init before post,
 * getCached or enqueue run, because init builds the two clients those calls use. getCached
 * combines a Cache lookup with a network GET according to an HTTPCachePolicy, and it writes
 * successful bodies back to the cache. Both clients pass every request through ApiInterceptor,
 * which adds signed device and authorization headers for one URL prefix, logs the method, URL and
 * status, and posts a Messenger event for some status codes.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.beldafen.services.Messenger;
import com.beldafen.util.QueryString;
import com.google.common.io.BaseEncoding;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.moczul.ok2curl.CurlInterceptor;
import com.moczul.ok2curl.logger.Loggable;

import in.mjg.frontendmasters.misc.SecureStrings;
import in.mjg.frontendmasters.models.User;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class Api {

	static {
		// Loads the native library named "api" when the class is first initialized; if it cannot
		// be loaded, the error is thrown and the class is unusable.
		System.loadLibrary("api");
	}

	/**
	 * Returns "" for null or non-object JSON. A "message" string takes priority. Otherwise a first
	 * value that is a non-empty list gives its first element, e.g. {"email": ["taken"]} gives
	 * "taken"; any other first value gives "".
	 */
	public static String getErrorMessage(JSON json) {
		String message = "";
		if (json == null){
			return "";
		}
		if (! (json instanceof JSONObject)){
			return "";
		}
		JSONObject errorJson = (JSONObject) json;
		// getString gives null when the key is absent, so a body without "message" falls through
		// to the first-value rule.
		if (errorJson.getString("message") != null){
			// {message: ""}
			message = errorJson.getString("message");
		} else if (errorJson.values().size() > 0){
			// {fieldname: [message1, message2]}
			Object first = errorJson.values().toArray()[0];
			if (first instanceof List && !((List) first).isEmpty()) message = String.valueOf(((List) first).get(0));
		}
		return message;
	}

	public interface ApiResolvedCallback {
		void onResolved(Throwable error, ApiResponse response);
	}

	/**
	 * result starts null and changes only through setResult, so getResult returns null unless some
	 * caller set it.
	 */
	public static class ApiResponse<T> {
		T result;
		JSON json;
		Integer statusCode;

		public ApiResponse(Integer statusCode, JSON json) {
			// Strips null-valued keys from the JSON in place before storing it; a null json passes
			// through unchanged, since removeNullValues ignores anything that is not an array or
			// object.
			removeNullValues(json);
			this.statusCode = statusCode;
			this.json = json;
		}

		public JSON getJson() {
			return json;
		}

		public T getResult() {
			return result;
		}

		public Integer getStatusCode() {
			return statusCode;
		}

		public void setResult(T result) {
			this.result = result;
		}
	}

	/**
	 * getCached compares against Exclusive, XOR, PriorityCache and Ignore; PriorityFresh takes the
	 * default path, which goes to the network first and falls back to a cached copy on failure.
	 */
	public enum HTTPCachePolicy {
		PriorityCache,
		PriorityFresh,
		Ignore,
		Exclusive,
		XOR
	}

	static final String TAG = "Api";
	private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
	private static Api instance;
	private Context context;
	private OkHttpClient client;
	private OkHttpClient shortTimeoutClient;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the instance, the first
	 * getInstance caller, so notifyResolved callbacks run there; creating it on a thread with no
	 * Looper throws.
	 */
	private Handler handler = new Handler();

	/** Set by the JVM system property api.base.url; every model builds its URLs from it. */
	public static final String ENDPOINT_BASE_URL = System.getProperty("api.base.url", "https://api.courses.example");

	class ApiInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {
			// Request build
			Request.Builder builder = chain.request().newBuilder()
				.header("Accept", "application/json");

			// Only URLs starting with the base URL plus "/v2.4/m" get the extra headers;
			// buildHeaders makes the same check and returns an empty map for any other URL.
			if (chain.request().url().toString().startsWith(ENDPOINT_BASE_URL + "/v2.4/m")){
				Map<String, String> headers = buildHeaders(chain.request().url().toString());
				for (String headerKey : headers.keySet()){
					builder.header(headerKey, headers.get(headerKey));
				}
			}

			Request request = builder.build();
			Log.i(TAG, "+ " + request.method() + " " + request.url());
			FirebaseCrashlytics.getInstance().log("+ " + request.method() + " " + request.url());

			// Execute request
			Response response = chain.proceed(request);

			Log.i(TAG, "- " + request.method() + " " + request.url() + " " + response.code());
			FirebaseCrashlytics.getInstance().log("- " + request.method() + " " + request.url() + " " + response.code());

			// Trigger for specific statuses
			String message = statusMessages.get(response.code());
			// Only 498, 299 and 401 map to a message. The trigger is posted to the main looper so
			// Messenger listeners run on the UI thread, and the response is returned without
			// waiting for them.
			if (message != null){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Messenger.getInstance().trigger(message);
					}
				});
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
				}
			});
			return response;
		}
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing Api, as in api.new
	 * ApiException; code holds the HTTP status.
	 */
	public class ApiException extends java.lang.Exception {

		Integer code;

		public ApiException(Integer statusCode, String message) {
			super(message);
			code = statusCode;
		}

		public Integer getCode() {
			return code;
		}
	}

	private Api() {}

	/**
	 * synchronized so that concurrent first calls create just one instance; that instance still
	 * needs init before requests are made.
	 */
	public static synchronized Api getInstance() {
		if (instance == null) {
			instance = new Api();
			Log.i("Api", "Api");
		}
		return instance;
	}

	/**
	 * Builds each element through the class's public constructor taking a JSONObject. Any element
	 * that fails is logged and skipped (no such constructor, not a JSONObject, or the constructor
	 * throws), so three items with one failure give a list of two.
	 */
	public static <OBJECT_CLASS> List<OBJECT_CLASS> toObjectList(JSONArray items, Class<OBJECT_CLASS> objectClass){
		List<OBJECT_CLASS> objectList = new ArrayList<>();
		for (int i=0; i < items.size(); i++){
			try {
				OBJECT_CLASS object = objectClass.getConstructor(JSONObject.class).newInstance(items.get(i));
				objectList.add(object);
			} catch (Exception e) {
				Log.e(TAG, "" + e);
			}
		}
		return objectList;
	}

	/**
	 * Keys are copied into a new set first, so removing entries does not disturb the iteration.
	 * Only object entries are removed, and null array elements stay: {"a":null,"b":[{"c":null}]}
	 * becomes {"b":[{}]}.
	 */
	private static void removeNullValues(Object obj){
		if (obj instanceof JSONArray){
			JSONArray array = (JSONArray) obj;
			for (Object item : array){
				removeNullValues(item);
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			for (String key : new HashSet<String>(json.keySet())){
				Object value = json.get(key);
				if (value == null){
					json.remove(key);
				} else {
					removeNullValues(value);
				}
			}
		}
	}

	// Requests with a cached fallback on these paths use the short-timeout client
	private OkHttpClient selectClient(Boolean hasCachedCopy, Request request){
		// With a cached copy, these paths use the 2-second client and fall back to the cache
		// quickly.
		return hasCachedCopy && (
				request.url().toString().contains("/session") ||
				request.url().toString().contains("/courses") ||
				request.url().toString().contains("/workshops") ||
				request.url().toString().contains("/learning-paths")) ? shortTimeoutClient : client;
	}

	/**
	 * Keys HMAC-SHA256 with the key's bytes in the platform default charset and hex-encodes the
	 * 32-byte digest as 64 lowercase characters; returns null if the algorithm is unavailable or
	 * the key is rejected.
	 */
	private String hmacSha256Hex(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
			byte[] rawHmac = mac.doFinal(data.getBytes());
			return BaseEncoding.base16().lowerCase().encode(rawHmac);
		}catch (NoSuchAlgorithmException | InvalidKeyException e) {
			return null;
		}
	}

	/**
	 * Maps status codes to the event names that ApiInterceptor posts through Messenger.
	 */
	private Map<Integer, String> statusMessages = new HashMap<Integer, String>() {{
		put(498, "services::api::received::response::498");
		put(299, "services::api::received::response::299");
		put(401, "services::api::received::response::401");
	}};

	/**
	 * The clients are built only on the first call, so later calls replace the context but keep
	 * both clients. The standard client allows 10 s to connect and 30 s to read or write; the
	 * short one allows 2 s for each. As network interceptors, both see each request actually sent.
	 */
	public void init(Context context) {
		this.context = context;

		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.addNetworkInterceptor(new ApiInterceptor())
					.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
						@Override
						public void log(String message) {
						}
					}))
					.build();

			shortTimeoutClient = new OkHttpClient.Builder()
					.connectTimeout(2, TimeUnit.SECONDS)
					.readTimeout(2, TimeUnit.SECONDS)
					.writeTimeout(2, TimeUnit.SECONDS)
					.addNetworkInterceptor(new ApiInterceptor())
					.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
						@Override
						public void log(String message) {
						}
					}))
					.build();
		}
	}

	/**
	 * Serializes body with fastjson, keeping null map values, and POSTs it with the standard
	 * client. A transport failure resolves with status 0 and no JSON; a non-2xx reply resolves
	 * with an ApiException and the parsed body.
	 */
	public void post(final String url, Object body, final ApiResolvedCallback callback) {
		RequestBody requestBody = RequestBody.create(
				jsonMediaType, JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
		final Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				notifyResolved(e, new ApiResponse(0, null), callback);
			}

			@Override
			public void onResponse(Call call, Response response) {

				try {
					// string() reads the whole body once; read or parse failures go to the catch,
					// which keeps the real status code but passes no JSON.
					String body = response.body().string();
					String logLine = body == null ? "null" : StringUtils.substring(body, 0, 100);
					Log.i(TAG, logLine);
					FirebaseCrashlytics.getInstance().log(logLine);
					JSON json = (JSON) JSON.parse(body);
					ApiException error = null;
					// For example, a 404 reply of {"message":"Not found"} gives an ApiException
					// with code 404 and message "Not found", and the response still carries that
					// JSON.
					if ((response.code() >= 200 && response.code() <= 299) == false){
						String message = getErrorMessage(json);
						error = new ApiException(response.code(), message);
						FirebaseCrashlytics.getInstance().recordException(error);
					}
					ApiResponse apiResponse = new ApiResponse(response.code(), json);
					notifyResolved(error, apiResponse, callback);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					notifyResolved(e, new ApiResponse(response.code(), null), callback);
				}
			}
		});
	}

	/**
	 * Moves the callback off OkHttp's thread onto the handler's Looper thread; a null callback
	 * fails only when the posted runnable runs.
	 */
	public void notifyResolved(final Throwable error, final ApiResponse response, final ApiResolvedCallback callback){
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResolved(error, response);
			}
		});
	}


	public void getCached(final String url, Map parameters, final HTTPCachePolicy cachePolicy, final ApiResolvedCallback callback) {

		// The cache key is the full URL, with "?" and the QueryString output appended when
		// parameters are given, so each parameter set is cached separately.
		String requestUrl = url;
		if (parameters != null && !parameters.isEmpty()) {
			requestUrl += "?" + QueryString.createQueryString(parameters);
		}

		final JSON cachedJson = Cache.getInstance().getJson(requestUrl);

		// Exclusive never touches the network: with no cached copy it resolves with an Error "404
		// not found" and a null response.
		if (cachedJson == null && cachePolicy == HTTPCachePolicy.Exclusive) {
			notifyResolved(new Error("404 not found"), null, callback);
			return;
		}

		if (cachedJson != null && cachePolicy == HTTPCachePolicy.Exclusive) {
			ApiResponse response = new ApiResponse(200, cachedJson);
			notifyResolved(null, response, callback);
			return;
		}

		// XOR goes to the network only when nothing is cached.
		if (cachedJson != null && cachePolicy == HTTPCachePolicy.XOR) {
			ApiResponse response = new ApiResponse(200, cachedJson);
			notifyResolved(null, response, callback);
			return;
		}

		Boolean hasCachedCopy = cachedJson != null;

		Boolean resolvedFromCachePriority = false;
		// PriorityCache answers from the cache at once but still fetches, so the cache is
		// refreshed; the flag makes the network callbacks skip a second notification.
		if (cachedJson != null && cachePolicy == HTTPCachePolicy.PriorityCache) {
			ApiResponse response = new ApiResponse(200, cachedJson);
			resolvedFromCachePriority = true;
			notifyResolved(null, response, callback);
		}

		// Prepare the HTTP request
		final Boolean resolvedFromCachePriority2 = resolvedFromCachePriority;
		final String cacheUrl = requestUrl;
		Request request = new Request.Builder()
				.url(requestUrl)
				.get()
				.build();

		// Execute the request
		OkHttpClient selectedClient = selectClient(hasCachedCopy, request);
		selectedClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				// After a failed fetch, a cached copy is delivered as a 200 unless the policy is
				// Ignore; Ignore still reads the cache, so a cached copy can still select the
				// short-timeout client.
				if (resolvedFromCachePriority2)
					return;
				if (cachedJson != null && cachePolicy != HTTPCachePolicy.Ignore) {
					ApiResponse response = new ApiResponse(200, cachedJson);
					notifyResolved(null, response, callback);
				} else {
					notifyResolved(e, new ApiResponse(0, null), callback);
				}
			}

			@Override
			public void onResponse(Call call, Response response) {

				try {
					String body = response.body().string();
					String logLine = body == null ? "null" : StringUtils.substring(body, 0, 100);
					Log.i(TAG, logLine);
					FirebaseCrashlytics.getInstance().log(logLine);

					JSON json = (JSON) JSON.parse(body);
					ApiException error = null;
					if ((response.code() >= 200 && response.code() <= 299) == false){
						String message = getErrorMessage(json);
						error = new ApiException(response.code(), message);
						FirebaseCrashlytics.getInstance().recordException(error);
					}
					// Only 2xx bodies are stored, under the full request URL, even when the caller
					// was already answered from the cache.
					if (error == null){
						Map<String, Serializable> cacheParams = new HashMap<>();
						cacheParams.put("url", cacheUrl);
						Cache.getInstance().putJson(cacheUrl, json, cacheParams);
					}
					if (resolvedFromCachePriority2)
						return;
					ApiResponse apiResponse = new ApiResponse(response.code(), json);
					notifyResolved(error, apiResponse, callback);

				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					if (resolvedFromCachePriority2)
						return;
					// A read or parse failure falls back like a network failure, except that the
					// error response carries the real status code.
					if (cachedJson != null && cachePolicy != HTTPCachePolicy.Ignore) {
						ApiResponse apiResponse = new ApiResponse(200, cachedJson);
						notifyResolved(null, apiResponse, callback);
					} else {
						notifyResolved(e, new ApiResponse(response.code(), null), callback);
					}
				}
			}
		});
	}

	public String getAuthorization(){
		User user = User.getCurrent(context);
		// Gives "" when there is no current user, so buildHeaders leaves Authorization out.
		return user != null ? "Bearer " + user.getToken() : "";
	}

	/**
	 * The thrown exception exists only to capture the current stack; if any frame's class name
	 * contains either listed substring, the crash is recorded and the process is killed.
	 */
	public String getRequestSignature(){

		// Kill the process when a hooking framework shows up on the call stack
		try {
			throw new Exception("hook check");
		} catch (Exception e) {
			for (StackTraceElement entry : e.getStackTrace()){
				if (entry.getClassName().toLowerCase().contains("substrate")){
					FirebaseCrashlytics.getInstance().recordException(e);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				if (entry.getClassName().toLowerCase().contains("xposed")){
					FirebaseCrashlytics.getInstance().recordException(e);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}

		// Integer division drops the milliseconds: 1234567 ms gives timestamp 1234, query
		// "timestamp=1234", and a result of "timestamp=1234&hash=" followed by 64 hex characters.
		Long timestamp = System.currentTimeMillis() / 1000;
		String query = "timestamp=" + timestamp;

		String key = SecureStrings.checkHooksAndDecode();

		// Execute the HMAC SHA256
		String hash = hmacSha256Hex(query, key);
		String authorization = query + "&hash=" + hash;

		return authorization;
	}

	public String getDeviceId(){
		return Device.getInstance().getUuid().toString();
	}

	/**
	 * Recomputed for each request, so every signature carries the current timestamp; the platform,
	 * device UUID and signature are always set, and Authorization only when a user is present.
	 */
	public Map<String, String> buildHeaders(String url){
		Map<String, String> headers = new HashMap<>();

		if (! url.startsWith(ENDPOINT_BASE_URL + "/v2.4/m")){
			return headers;
		}

		String platformHeader = "X-Client-Platform";
		String deviceHeader = "X-Client-Device";
		String requestSignatureHeader = "X-Request-Signature";
		String authorizationHeader = "Authorization";

		headers.put(platformHeader, "android");
		headers.put(deviceHeader, getDeviceId());
		headers.put(requestSignatureHeader, getRequestSignature());

		String authorization = getAuthorization();
		if (StringUtils.isNotEmpty(authorization)){
			headers.put(authorizationHeader, authorization);
		}

		return headers;
	}

	/**
	 * Returns the standard client, which is null before init; the short-timeout client is not
	 * exposed.
	 */
	public OkHttpClient getClient(){
		return client;
	}

	/**
	 * Uses the standard client and calls responseCallback directly on OkHttp's thread, not through
	 * notifyResolved.
	 */
	public void enqueue(final Request request, final Callback responseCallback){
		client.newCall(request).enqueue(responseCallback);
	}
}
