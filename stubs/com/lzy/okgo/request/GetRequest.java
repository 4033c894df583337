/*
 * Stand-in for OkGo 2.x's GET request (see com.lzy.okgo.OkGo): parameters go in the query string.
 */
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                u.addQueryParameter(e.getKey(), v);
            }
        }
        return builder.url(u.build()).get().build();
    }
}
