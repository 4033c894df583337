/*
 * Wraps the coin, coupon-exchange and ad-count endpoints of ZXCoinService in static methods that
 * return nothing and report back only through an Android Handler. Each method builds a
 * string-to-string form map, creates a service proxy from the Retrofit instance given by
 * ApiClient.getRetrofit(), and enqueues the call. When the call completes, the callback hands the
 * parsed body to the inherited sendMessage, or hands a code to sendError. Callers tell results
 * apart by the numeric codes passed to those two methods. The three ad methods all report failure
 * with the shared HandlerConstant.REQUST_ERROR.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.ExchangeTiketBean;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IncentiveVideoBean;
import net.brarinex.easywalking.been.ZXCoinBean;
import net.brarinex.easywalking.been.ZXCoinTurnover;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.ZXCoinService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardApi extends BaseApi {
    /**
     * Does nothing when MyApplication.userBean is null, so the handler then gets no message at
     * all. Otherwise it posts the user's id as the userId field.
     */
    public static void queryZxCoin(final Handler handler) {
        if (MyApplication.userBean != null) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", MyApplication.userBean.getId());
            ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
            Call<ZXCoinBean> call = service.getZxCoin(params);
            // enqueue returns at once and the callback fires later, so the handler's message
            // always arrives after this method has returned.
            call.enqueue(new Callback<ZXCoinBean>() {
                @Override
                public void onResponse(Call<ZXCoinBean> call, Response<ZXCoinBean> response) {
                    // onResponse also runs for non-2xx HTTP statuses, where Retrofit's body() is
                    // null, so the handler may get 20081 with a null object. Only transport or
                    // conversion errors reach onFailure.
                    sendMessage(handler, 20081, response.body());
                }

                @Override
                public void onFailure(Call<ZXCoinBean> call, Throwable t) {
                    sendError(handler, 20082);
                }
            });
        }
    }

    /**
     * Like queryZxCoin, this stays silent when no user is held, but it sends only the paging pair.
     * For example, pageNo 2 and pageSize 20 go out as the strings "2" and "20".
     */
    public static void listZxCoinTurnover(final Handler handler, int pageNo, int pageSize) {
        if (MyApplication.userBean != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pageNo", String.valueOf(pageNo));
            params.put("pageSize", String.valueOf(pageSize));
            ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
            Call<ZXCoinTurnover> call = service.getZxCoinList(params);
            call.enqueue(new Callback<ZXCoinTurnover>() {
                @Override
                public void onResponse(Call<ZXCoinTurnover> call, Response<ZXCoinTurnover> response) {
                    sendMessage(handler, 20083, response.body());
                }

                @Override
                public void onFailure(Call<ZXCoinTurnover> call, Throwable t) {
                    sendError(handler, 20084);
                }
            });
        }
    }

    /**
     * Always asks to spend a fixed 100 coins under a fixed shopName. No user check is made here,
     * so the request goes out even when MyApplication.userBean is null.
     */
    public static void exchangeRideCoupon(final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("coinNum", "100");
        params.put("shopName", "骑行券");
        ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
        Call<ExchangeTiketBean> call = service.exchangeCouponZxCoin(params);
        call.enqueue(new Callback<ExchangeTiketBean>() {
            @Override
            public void onResponse(Call<ExchangeTiketBean> call, Response<ExchangeTiketBean> response) {
                sendMessage(handler, 20085, response.body());
            }

            @Override
            public void onFailure(Call<ExchangeTiketBean> call, Throwable t) {
                sendError(handler, 20086);
            }
        });
    }

    /**
     * coin is turned into its decimal text, so 50 becomes "50". Retrofit rejects null values in a
     * field map, so activityName must not be null.
     */
    public static void exchangeCoinForActivity(final Handler handler, int coin, String activityName) {
        Map<String, String> params = new HashMap<>();
        params.put("coinNum", "" + coin);
        params.put("activityName", activityName);
        ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
        Call<ExchangeTiketBean> call = service.gainZxCoinQuickspot(params);
        call.enqueue(new Callback<ExchangeTiketBean>() {
            @Override
            public void onResponse(Call<ExchangeTiketBean> call, Response<ExchangeTiketBean> response) {
                sendMessage(handler, 20093, response.body());
            }

            @Override
            public void onFailure(Call<ExchangeTiketBean> call, Throwable t) {
                sendError(handler, 20094);
            }
        });
    }

    /**
     * Sends an empty field map, which Retrofit encodes as an empty form body.
     */
    public static void queryAdCount(final Handler handler) {
        HashMap<String, String> params = new HashMap<>();
        ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
        Call<IncentiveVideoBean> call = service.getAdCount(params);
        call.enqueue(new Callback<IncentiveVideoBean>() {
            @Override
            public void onResponse(Call<IncentiveVideoBean> call, Response<IncentiveVideoBean> response) {
                sendMessage(handler, 20097, response.body());
            }

            @Override
            public void onFailure(Call<IncentiveVideoBean> call, Throwable t) {
                // A failure here carries the shared REQUST_ERROR code, so the receiver cannot tell
                // from the code alone which ad request failed.
                sendError(handler, HandlerConstant.REQUST_ERROR);
            }
        });
    }

    /**
     * Fetches one ad record through ZXCoinService.getAd, and success arrives as 20098.
     */
    public static void queryAd(final Handler handler) {
        HashMap<String, String> params = new HashMap<>();
        ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
        Call<Abvert> call = service.getAd(params);
        call.enqueue(new Callback<Abvert>() {
            @Override
            public void onResponse(Call<Abvert> call, Response<Abvert> response) {
                sendMessage(handler, 20098, response.body());
            }

            @Override
            public void onFailure(Call<Abvert> call, Throwable t) {
                sendError(handler, HandlerConstant.REQUST_ERROR);
            }
        });
    }

    /**
     * count goes out as decimal text, so 3 becomes "3".
     */
    public static void updateAdCount(final Handler handler,int count) {
        Map<String, String> params = new HashMap<>();
        params.put("count", "" + count);
        ZXCoinService service = ApiClient.getRetrofit().create(ZXCoinService.class);
        Call<HttpBaseBean> call = service.updateAdCount(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // This sends the same 20098 code as queryAd, so a receiver must check the object's
                // type (HttpBaseBean or Abvert) to tell the two results apart.
                sendMessage(handler, 20098, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendError(handler, HandlerConstant.REQUST_ERROR);
            }
        });
    }
}
