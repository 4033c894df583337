package net.brarinex.easywalking.api;

import android.os.Handler;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.WheelService;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.DazzleHomePageBean;
import net.brarinex.easywalking.been.DazzleMyUploadBean;
import net.brarinex.easywalking.been.DazzleOneTypeMoreBean;
import net.brarinex.easywalking.been.DazzleRecommendBean;
import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Wheel template requests. The Retrofit calls turn transport errors, and any exception while
 * handing off the result, into 10000 with a null object; the upload has its own checks.
 */
public class DazzleApi extends BaseApi {

    /**
     * 提交模板用于骑行
     * @param userTemplateId
     * @param templateId
     * @param bikeWheelNum
     * @param handler
     */
    public static void submitDazzleTemplate(String userTemplateId, String templateId, int bikeWheelNum, Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("userTemplateId", userTemplateId);
        map.put("templateId", templateId);
        // The wheel count is sent as its decimal string, e.g. 2 becomes "2".
        map.put("bikeWheelNum", bikeWheelNum +"");
        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        Call<HttpBaseBean> call = wheelService.updateWheelTemplate(map);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // 20071 carries the base reply bean, which is null on a non-2xx reply.
                    sendMessage(handler, 20071, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 首页
     * @param handler
     * @param pageNo
     * @param pageSize
     */
    public static void fetchHomePage(Handler handler, int pageNo, int pageSize) {
        Map<String, String> map = new HashMap<>();
        // Both paging values go as strings, e.g. pageNo 1 and pageSize 10 become "1" and "10".
        // This method takes pageNo before pageSize.
        map.put("pageNo", pageNo + "");
        map.put("pageSize", pageSize +"");
        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        Call<DazzleHomePageBean> call = wheelService.getWheelTemplate(map);
        call.enqueue(new Callback<DazzleHomePageBean>() {
            @Override
            public void onResponse(Call<DazzleHomePageBean> call, Response<DazzleHomePageBean> response) {
                try {
                    sendMessage(handler, 20072, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<DazzleHomePageBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 炫装分类(去往炫装推荐)
     * @param handler
     */
    public static void fetchRecommend(Handler handler) {
        // The map goes out empty; success arrives as 20088.
        HashMap<String, String> map = new HashMap<>();
        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        Call<DazzleRecommendBean> call = wheelService.getWheelClassifications(map);
        call.enqueue(new Callback<DazzleRecommendBean>() {
            @Override
            public void onResponse(Call<DazzleRecommendBean> call, Response<DazzleRecommendBean> response) {
                try {
                    sendMessage(handler, 20088, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<DazzleRecommendBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 炫装分类里的 某一类型的 更多
     * @param handler
     */
    public static void fetchOneTypeMore(Handler handler, String classifyId, int pageNo) {
        Map<String, String> map = new HashMap<>();
        // Page size is fixed at 20 for this list whatever the caller wants; classifyId is sent
        // under the key type.
        map.put("pageSize", "20");
        map.put("type", classifyId);
        map.put("pageNo", pageNo + "");
        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        Call<DazzleOneTypeMoreBean> call = wheelService.getWheelMoreList(map);
        call.enqueue(new Callback<DazzleOneTypeMoreBean>() {
            @Override
            public void onResponse(Call<DazzleOneTypeMoreBean> call, Response<DazzleOneTypeMoreBean> response) {
                try {
                    sendMessage(handler, 20089, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<DazzleOneTypeMoreBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }

    /**
     * 我的上传
     * @param handler
     */
    public static void fetchMyUploads(Handler handler, int pageSize, int pageNo) {
        // Arguments run pageSize then pageNo, the reverse of fetchHomePage; swapping them asks for
        // a different page with no error.
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", pageSize + "");
        map.put("pageNo", pageNo + "");
        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        Call<DazzleMyUploadBean> call = wheelService.getWheelMyUploads(map);
        call.enqueue(new Callback<DazzleMyUploadBean>() {
            @Override
            public void onResponse(Call<DazzleMyUploadBean> call, Response<DazzleMyUploadBean> response) {
                try {
                    sendMessage(handler, 20090, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<DazzleMyUploadBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }

    /**
     * 上传炫装
     * @param path
     * @param file
     * @param handler
     */
    public static void uploadDazzleFile(String path, File file, String type, Handler handler) {
        // Only type goes in the map; the caller supplies path, unlike the other uploads, whose
        // paths are fixed.
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        ApiClient.uploadFile(path, "file", file, map, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // If response.body() returns null, the method returns and the handler receives no
                // message at all.
                if (null == response.body()) return;
                String body = response.body().string();
                HttpBaseBean httpBaseBean;
                try {
                    httpBaseBean = MyApplication.gson.fromJson(body, HttpBaseBean.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    httpBaseBean = null;
                }

                // 20091 is sent only for a parsed bean whose isSussess() is true; a null result or
                // a false flag both become 10000.
                if (null != httpBaseBean && httpBaseBean.isSussess()) {
                    sendMessage(handler, 20091, httpBaseBean);
                } else {
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }
        });
    }


    public static void fetchDazzleDetail(Handler handler, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id",id);

        Retrofit retrofit = ApiClient.getRetrofit();
        WheelService wheelService = retrofit.create(WheelService.class);
        // Sends id to addWheelTemplate and reports the reply as 20092.
        Call<HttpBaseBean> httpBaseBeanCall = wheelService.addWheelTemplate(params);
        httpBaseBeanCall.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // body() is null on a non-2xx reply, so 20092 may carry null.
                sendMessage(handler, 20092, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }


}
