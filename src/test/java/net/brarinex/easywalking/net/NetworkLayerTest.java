/*
 * Exercises the app's request path end to end against TestApp.backend under Robolectric. Each test
 * starts a call from UserApi, GeneralApi or AdvertApi with a RecordingHandler, blocks in await()
 * until the handler receives its Message, then checks msg.what and the bean in msg.obj. The tests
 * cover SMS login with a wrong and then a right code, a token that the backend no longer accepts
 * being refreshed and the request replayed, the advert list feeding AdvertChecker, and the failure
 * path once the backend is stopped. The SMS codes and the seeded user's record are read and
 * changed directly on the backend.
 */
package net.brarinex.easywalking.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.google.gson.JsonObject;

import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.TestSupport.RecordingHandler;
import net.brarinex.easywalking.api.AdvertApi;
import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.api.UserApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Login;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.helper.gate.AdvertChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void smsLoginIssuesTokensAndRefusesWrongCode() {
        RecordingHandler sent = new RecordingHandler();
        UserApi.sendSmsCode("13900000002", "1", sent);
        assertTrue(((HttpBaseBean) sent.await().obj).isSussess());
        // The code is read back from the backend's smsCodes map after sendSmsCode succeeds, so the
        // test does not depend on which code was issued.
        String code = TestApp.backend.smsCodes.get("13900000002");

        RecordingHandler wrong = new RecordingHandler();
        // Picks a code that must differ from the issued one: "1111" when the issued code is
        // "0000", otherwise "0000".
        UserApi.loginBySms("13900000002", code.equals("0000") ? "1111" : "0000", wrong);
        Login refused = (Login) wrong.await().obj;
        assertFalse(refused.isSussess());

        RecordingHandler right = new RecordingHandler();
        UserApi.loginBySms("13900000002", code, right);
        Message msg = right.await();
        // A successful SMS login is expected to arrive with what 10002 and a Login bean carrying
        // both tokens.
        assertEquals(10002, msg.what);
        Login login = (Login) msg.obj;
        assertTrue(login.isSussess());
        assertEquals("13900000002", login.getData().getMobile());
        assertEquals("普通用户", login.getData().getTypeDesc());
        assertNotNull(login.getData().getAccess_token());
        assertNotNull(login.getData().getAuth_token());
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestReplayed() {
        JsonObject user = TestSupport.loginSeededUser();
        String oldAuth = user.get("auth_token").getAsString();
        // Changing access_token in the backend's own user record makes the token the app saved at
        // login stop matching, so getUserInfo has to refresh before it can succeed.
        user.addProperty("access_token", "no-longer-valid-on-the-app");

        RecordingHandler handler = new RecordingHandler();
        GeneralApi.getUserInfo(handler);
        UserInfoBean info = (UserInfoBean) handler.await().obj;
        assertTrue(info.isSussess());
        assertEquals("13800000001", info.getData().getMobile());
        // After the replay, the app's saved access_token equals what the backend now holds for the
        // user, and its auth_token differs from the one issued at login.
        assertEquals(user.get("access_token").getAsString(), MyApplication.prefs.getString("access_token"));
        assertFalse(oldAuth.equals(MyApplication.prefs.getString("auth_token")));
    }

    @Test
    public void advertListComesBackAndGatesFeatures() {
        RecordingHandler handler = new RecordingHandler();
        AdvertApi.fetchAdvert(handler);
        Message msg = handler.await();
        assertEquals(20000, msg.what);
        Abvert abvert = (Abvert) msg.obj;
        assertEquals(2, abvert.getData().getAdvertisementDeveloperVO().size());
        // The bean is saved under "abvert" before AdvertChecker is asked. With this list, kind 1
        // counts as active and kind 2 does not.
        MyApplication.prefs.putObject("abvert", abvert);
        assertTrue(AdvertChecker.hasActiveAdvert(1));
        assertFalse(AdvertChecker.hasActiveAdvert(2));
    }

    @Test
    public void failedRequestReachesHandlerAs10000() {
        // With the backend stopped, getVersion cannot succeed, and the failure must still reach
        // the handler as what 10000 with a null obj.
        TestApp.backend.stop();
        try {
            RecordingHandler handler = new RecordingHandler();
            GeneralApi.getVersion(handler);
            Message msg = handler.await();
            assertEquals(10000, msg.what);
            assertNull(msg.obj);
        } finally {
            // The finally block clears the reference to the stopped backend even when an assertion
            // above fails.
            TestApp.backend = null;
        }
    }
}
