/*
 * Wraps the bike, ride, parking, notice and membership endpoints of BikeRideService as static
 * calls that return at once and report later through an Android Handler. Each method puts its
 * arguments into a string map, gets Retrofit from ApiClient, creates the service proxy and
 * enqueues the call. The outcome arrives in a Retrofit callback, which passes the handler, a
 * result code and a payload to the inherited sendResult. On a response the payload is a typed bean
 * or the raw body text. On a transport failure it is mostly HandlerConstant.REQUST_ERROR with
 * null. Some methods share one success code (OPEN_LOCK_SUCCESS, BALANCE_SUCCESS,
 * TEMP_LOCK_SUCCESS), so a handler serving both sees the same code from either.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.BikeRideService;
import net.brarinex.easywalking.been.BespokeBikeInfo;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.CyclingUpload;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Notice;
import net.brarinex.easywalking.been.Parking;
import net.brarinex.easywalking.been.VipInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 自行车信息
 */

public class BikeApi extends BaseApi {

    /**
     * 上报车辆异常
     */
    public static void reportBikeException(String bikeCode, int exceptionType, final Handler handler) {
        // Both values go in as strings, and the int code becomes its decimal text by
        // concatenation, so exceptionType 3 is sent as "3".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bikeCode", bikeCode);
        paramsMap.put("exceptionType", exceptionType+"");

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        // The map is sent through BikeRideService.verifyBluetooth, and the reply is read as the
        // generic HttpBaseBean.
        Call<HttpBaseBean> call = service.verifyBluetooth(paramsMap);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // Sends the literal code 20000 with the parsed bean. Retrofit leaves body() null
                // for a status outside 2xx, so 20000 then arrives with a null payload.
                sendResult(handler,20000,response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                // Retrofit calls onFailure for a request that never completed or a reply it could
                // not convert. Both become the shared error code, and the Throwable is dropped.
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }


        });
    }

    //根据车码获取车辆信息
    public static void getBikeDetail(String codeNum, final Handler handler) {
        // Looks up a bike by its code through startRideByBike. The raw body text, not a bean, is
        // handed on, so the handler does the parsing.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bikeCode", codeNum);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.startRideByBike(paramsMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // string() reads the whole body into memory. For a status outside 2xx, body()
                    // is null, this line throws NullPointerException, and the catch turns it into
                    // REQUST_ERROR.
                    sendResult(handler, HandlerConstant.OPEN_LOCK_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure here sends the literal 200162 instead of REQUST_ERROR. The
                // handler therefore gets 200162 for a failed request and REQUST_ERROR for an
                // unreadable body.
                sendResult(handler,200162,null);
            }
        });


    }
    //根据预约ID获取车辆信息
    public static void getReservationInfo(String BikeCodeNum, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // The argument is sent as reservationId through startRideByReserve, whatever its parameter
        // name suggests.
        paramsMap.put("reservationId", BikeCodeNum);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.startRideByReserve(paramsMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Uses the same OPEN_LOCK_SUCCESS code as getBikeDetail, so a shared handler
                    // gets the same code and raw text from either lookup.
                    sendResult(handler, HandlerConstant.OPEN_LOCK_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // As in getBikeDetail, a transport failure sends 200162, not REQUST_ERROR.
                sendResult(handler,200162,null);
            }
        });


    }

    //根据车码查询单车状态
    public static void getBikeStatus(String address, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // The address argument is sent under the key bikeCode through reserveBikeByGcj.
        paramsMap.put("bikeCode", address);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.reserveBikeByGcj(paramsMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body text is handed on with RENDOM_BESPOKE_SUCCESS. A null body from a
                    // status outside 2xx throws on string() and ends in the catch as REQUST_ERROR.
                    sendResult(handler, HandlerConstant.RENDOM_BESPOKE_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });

    }

    //获取附近的单车列表
    public static void getNearbyBikes(String lat, String lon, final Handler handler) {
        // Latitude and longitude pass through as the caller's strings, with no parsing or range
        // check here.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("lat", lat);
        paramsMap.put("lon", lon);


        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<BikeInfo> call = service.getBikeLocations(paramsMap);

        call.enqueue(new Callback<BikeInfo>() {
            @Override
            public void onResponse(Call<BikeInfo> call, Response<BikeInfo> response) {
                try {
                    // The BikeInfo bean is passed untouched, so the try only guards sendResult
                    // itself. A null body from a status outside 2xx still goes out with
                    // GET_CARLIST_SUCCESS.
                    sendResult(handler, HandlerConstant.GET_CARLIST_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<BikeInfo> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * Sends an empty map through getInProgressInfo and hands back the raw body text with
     * GET_ISORDER_SUCCESS. A missing body or a failed read becomes REQUST_ERROR.
     */
    public static void getRideHistory(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.getInProgressInfo(paramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    sendResult(handler, HandlerConstant.GET_ISORDER_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });


    }

    /**
     * 取消预约
     */
    public static void cancelBespoke(String reservationId, final Handler handler) {
        // The reservation ID is the only parameter. The HttpBaseBean reply from cancelReserve goes
        // out with CALANCE_BESPOKE_SUCCESS, and it is null when the status is outside 2xx.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("reservationId", reservationId);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<HttpBaseBean> call = service.cancelReserve(paramsMap);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendResult(handler, HandlerConstant.CALANCE_BESPOKE_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 还车
     */
    public static void endRide(String cyclingId, String ridingKilometres, int latandlonType, int requestSource, String bluetoothMac, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cyclingId", cyclingId);
        // The distance text is sent unchanged under the key totalkm.
        paramsMap.put("totalkm", ridingKilometres);
        // The int latandlonType is sent under the key isMove, and requestSource as decimal text,
        // so 1 becomes "1".
        paramsMap.put("isMove", latandlonType+"");
        paramsMap.put("requestSource", requestSource+"");
        // TextUtils.isEmpty is true for both null and a zero-length string. In either case the
        // bluetoothMac key is left out of the request entirely instead of being sent empty.
        if (!TextUtils.isEmpty(bluetoothMac)) {
            paramsMap.put("bluetoothMac", bluetoothMac);
        }

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<CycleEnd> call = service.returnBike(paramsMap);

        call.enqueue(new Callback<CycleEnd>() {
            @Override
            public void onResponse(Call<CycleEnd> call, Response<CycleEnd> response) {
                try {
                    // Uses the same BALANCE_SUCCESS code as finishRide. The CycleEnd bean is null
                    // for a status outside 2xx and is then passed as null.
                    sendResult(handler, HandlerConstant.BALANCE_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<CycleEnd> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 远程还车
     */
    public static void finishRide(final String cycleID, String totalkm, final Handler handler) {
        // Only the ride ID and distance are sent, through remoteReturnBike. Unlike endRide, no
        // isMove, requestSource or bluetoothMac fields are included.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cyclingId", cycleID);
        paramsMap.put("totalkm", totalkm);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<CycleEnd> call = service.remoteReturnBike(paramsMap);

        call.enqueue(new Callback<CycleEnd>() {
            @Override
            public void onResponse(Call<CycleEnd> call, Response<CycleEnd> response) {
                try {
                    // Same code and bean type as endRide, so a handler cannot tell the two return
                    // paths apart from the message alone.
                    sendResult(handler, HandlerConstant.BALANCE_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<CycleEnd> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 上传骑行数据
     */
    public static void uploadRideTrack(String totalkm, String latandlonType, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // Both values are passed as text. Here latandlonType goes out under its own name, while
        // endRide sends its location type under isMove.
        paramsMap.put("totalkm", totalkm);
        paramsMap.put("latandlonType", latandlonType);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        // The map goes through getBalanceAlert, and the reply is read as a CyclingUpload bean.
        Call<CyclingUpload> call = service.getBalanceAlert(paramsMap);
        call.enqueue(new Callback<CyclingUpload>() {
            @Override
            public void onResponse(Call<CyclingUpload> call, Response<CyclingUpload> response) {
                try {
                    // CYCLING_UPLOAD_SUCCESS is sent for any HTTP response, with a null bean when
                    // the status is outside 2xx.
                    sendResult(handler, HandlerConstant.CYCLING_UPLOAD_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<CyclingUpload> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });

    }


    /**
     * Sends a bike code through useBike and hands back the raw body text with
     * SCAN_BIKECODE_SUCCESS. A null body or a failed read becomes REQUST_ERROR.
     */
    public static void getBikeFault(String address, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bikeCode", address);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.useBike(paramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    sendResult(handler, HandlerConstant.SCAN_BIKECODE_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });


    }
    /**
     * 临时锁车
     */
    public static void moveBikeNotify(String bikeNumber, int isMove, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // Here the key is bikeNumber, not bikeCode as in the lookup calls above. isMove is sent as
        // decimal text.
        paramsMap.put("bikeNumber", bikeNumber);
        paramsMap.put("isMove", isMove + "");

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        // The request goes through tempLockBike, and the reply is read as HttpBaseBean.
        Call<HttpBaseBean> call = service.tempLockBike(paramsMap);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // parkBikeNotify sends the same TEMP_LOCK_SUCCESS code, so a lock reply and an
                    // unlock reply look alike to the handler.
                    sendResult(handler, HandlerConstant.TEMP_LOCK_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 临时开锁
     */
    public static void parkBikeNotify(String bikeNumber, int isMove, final Handler handler) {
        // Builds the same bikeNumber/isMove map as moveBikeNotify, but it is sent through
        // tempOpenLock.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bikeNumber", bikeNumber);
        paramsMap.put("isMove", isMove + "");

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<HttpBaseBean> call = service.tempOpenLock(paramsMap);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendResult(handler, HandlerConstant.TEMP_LOCK_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * Sends an empty map through getForbidFenceQuery and hands on the raw text with the literal
     * code 20043.
     */
    public static void getRideTips(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.getForbidFenceQuery(paramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body is reported as 10000 rather than read.
                    if(null!=response.body()){
                        // string() can still throw while reading, and the catch below turns that
                        // into REQUST_ERROR.
                        sendResult(handler, 20043, response.body().string());
                    } else {
                        sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 获取附近的停车位
     */
    public static void getNearbyParking(String lat, String lon, final Handler handler) {
        // Builds the same lat/lon map as getNearbyBikes, but it is sent through getParkingSpaces.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("lat", lat);
        paramsMap.put("lon", lon);


        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<Parking> call = service.getParkingSpaces(paramsMap);

        call.enqueue(new Callback<Parking>() {
            @Override
            public void onResponse(Call<Parking> call, Response<Parking> response) {
                try {
                    // The Parking bean goes out with the literal code 20044. It is null for a
                    // status outside 2xx, because nothing here reads it.
                    sendResult(handler, 20044, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Parking> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * Sends an empty map through getPopNotice and passes the Notice bean with the literal code
     * 20048. The bean is null for a status outside 2xx.
     */
    public static void getNotices(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<Notice> call = service.getPopNotice(paramsMap);
        call.enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                try {
                    sendResult(handler, 20048, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });

    }

    /**
     * Sends an empty map through getRandomReserveHint and passes the BespokeBikeInfo bean with the
     * literal code 20069. The bean is null for a status outside 2xx.
     */
    public static void getBespokeBike(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<BespokeBikeInfo> call = service.getRandomReserveHint(paramsMap);
        call.enqueue(new Callback<BespokeBikeInfo>() {
            @Override
            public void onResponse(Call<BespokeBikeInfo> call, Response<BespokeBikeInfo> response) {
                try {
                    sendResult(handler, 20069, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<BespokeBikeInfo> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * Sends an empty map through getCancelReserveNum and hands back the body text with the literal
     * code 20073.
     */
    public static void getCurrentRide(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.getCancelReserveNum(paramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Checking for null before string() sends REQUST_ERROR for a missing body
                    // directly, without relying on a NullPointerException reaching the catch.
                    if (null == response.body()) {
                        sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                    } else {
                        sendResult(handler, 20073, response.body().string());
                    }
                } catch (Exception e) {
                    // If reading the text throws, the exception is printed and 10000 follows,
                    // as in the other calls.
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 获取vip信息
     */
    public static void getVipInfo(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        // The VipInfo reply from getMemberInfo is passed with the literal code 20099, or as null
        // for a status outside 2xx.
        Call<VipInfo> call = service.getMemberInfo(paramsMap);
        call.enqueue(new Callback<VipInfo>() {
            @Override
            public void onResponse(Call<VipInfo> call, Response<VipInfo> response) {
                try {
                    sendResult(handler, 20099, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<VipInfo> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 购买会员
     */
    public static void createPayment(int payMethod, String subject, String body, String amount, final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // payMethod is sent as decimal text. subject, body and amount go out exactly as the caller
        // gives them, with no formatting or check here.
        paramsMap.put("payMethod", payMethod + "");
        paramsMap.put("subject", subject);
        paramsMap.put("body", body);
        paramsMap.put("amount", amount);

        Retrofit retrofit = ApiClient.getRetrofit();
        BikeRideService service = retrofit.create(BikeRideService.class);
        Call<ResponseBody> call = service.rechargeMember(paramsMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply from rechargeMember is handed back as raw text with the literal
                    // code 20100, leaving all parsing to the handler.
                    sendResult(handler, 20100, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

}
