package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Stand-in for android-query's AQuery: the served jar's AbstractAQuery with the same four
 * constructors, plus the one member its 0.25.9 lacks, a POST of a JSON body. That POST hands on to
 * the jar's own ajax.
 */
public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	/** Posts json as an application/json body and delivers the answer, as type, to callback. */
	public <K> AQuery post(String url, JSONObject json, Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).method(METHOD_POST)
				.header("Content-Type", "application/json")
				.param(POST_ENTITY, new StringEntity(json.toString(), "UTF-8"));
		return ajax(callback);
	}
}
