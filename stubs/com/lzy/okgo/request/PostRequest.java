/*
 * Stand-in for OkGo 2.x's POST request (see com.lzy.okgo.OkGo): parameters go as a form body.
 */
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                body.add(e.getKey(), v);
            }
        }
        return builder.url(url).post(body.build()).build();
    }
}
