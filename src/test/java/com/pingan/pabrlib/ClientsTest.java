/*
 * Tests of what the face library sends and reads. They cover wrapping the AES key with RSA and
 * sealing data with it, parsing the server's detection config with Gsons and carrying a
 * FaceDetectConfig through a Parcel, the business client's answers when HttpUrls.env is ENV_NONE,
 * and the form body that BaseClients builds. FaceInitiator must be initialised before any client
 * is used. HttpUrls.env and host are static, so each test that builds requests sets them first.
 */
package com.pingan.pabrlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Base64;

import com.pingan.pabrlib.http.HttpUrls;
import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.http.clients.BaseClients;
import com.pingan.pabrlib.http.clients.ClientsFactory;
import com.pingan.pabrlib.http.clients.OKBusinessClients;
import com.pingan.pabrlib.http.gson.Gsons;
import com.pingan.pabrlib.model.DataReport;
import com.pingan.pabrlib.model.FaceDetectConfig;
import com.pingan.pabrlib.model.FaceParam;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.SelfGlareDetectItem;
import com.pingan.pabrlib.model.ServerDetectConfig;
import com.pingan.pabrlib.model.ServerConfig;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.model.WeFile;
import com.pingan.pabrlib.util.AESUtil;
import com.pingan.pabrlib.util.EncryptUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import okio.Buffer;

/**
 * What the library sends and reads: the sealed request data, the server's detection config, and
 * the business client in the "none" environment.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    /**
     * Each test gets a fresh folder for its files, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesKeyWrappedWithRsaOpensOnTheServerSide() throws Exception {
        // A fresh 2048-bit RSA pair plays the server's side.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] aesKey = AESUtil.generateKey();
        byte[] data = "{\"userId\":\"u1\"}".getBytes(StandardCharsets.UTF_8);

        // The public key goes in as Base64 NO_WRAP of its encoded form; the work key comes back as
        // Base64 text.
        String workKey = EncryptUtil.encryptKey(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP), aesKey);
        byte[] sealed = EncryptUtil.encrypt(data, aesKey);

        // the server opens the work key with its private key, then the data with that AES key
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Two decodes: the outer one undoes the work key's Base64, and the RSA plaintext is itself
        // Base64 text of the AES key.
        byte[] openedKey = Base64.decode(rsa.doFinal(Base64.decode(workKey, Base64.NO_WRAP)), Base64.NO_WRAP);
        assertArrayEquals(aesKey, openedKey);
        // The sealed bytes must differ from the plain ones, and only the recovered key opens them.
        assertFalse(Arrays.equals(data, sealed));
        assertArrayEquals(data, EncryptUtil.decrypt(sealed, openedKey));
    }

    @Test
    public void serverConfigIsReadAndFaceDetectConfigCrossesAParcel() {
        // checkList names the items, and checkConfigList holds each item's settings under the same
        // code.
        String json = "{\"deviceId\":\"d1\",\"featureCmp\":true,"
                + "\"wefileInfo\":{\"project\":\"face\",\"uuid\":\"u-1\",\"expiredTime\":1700000000000,\"weFileToken\":\"t\"},"
                + "\"checkList\":[\"00001\",\"00011\"],"
                + "\"checkConfigList\":{\"00001\":{\"livingType\":\"glare\",\"livingConfig\":{}},"
                + "\"00011\":{\"intervalMillis\":200,\"pullFarAndPullClose\":true,\"avgRatio\":0.4}}}";
        ServerDetectConfig config = Gsons.get().fromJson(json, ServerDetectConfig.class);
        // itemNames keeps checkList's order; each code maps to its own field, and a code absent
        // from the JSON leaves its field null.
        assertEquals(Arrays.asList("00001", "00011"), config.itemNames);
        assertEquals("glare", config.items._$00001.livingType);
        assertTrue(config.items._$00011.isPullFarAndPullClose());
        assertEquals(200, config.items._$00011.intervalMillis);
        assertNull(config.items._$00002);

        Parcel parcel = Parcel.obtain();
        new FaceDetectConfig(config.items._$00001.livingConfig, config.wefile).writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading and recycled after.
        parcel.setDataPosition(0);
        FaceDetectConfig read = FaceDetectConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("u-1", read.wefile.uuid);
        assertEquals(1700000000000L, read.wefile.expiredTime);
        // The "glare" livingType becomes a single SelfGlareDetectItem.
        assertEquals(1, read.detects.size());
        assertTrue(read.detects.get(0) instanceof SelfGlareDetectItem);
        // detectorConfig stays null after the round trip.
        assertNull(read.detectorConfig);
    }

    @Test
    public void businessClientsAnswerInTheNoneEnvironmentWithoutTheNetwork() throws Exception {
        // The client reads the library's state, so init runs before any call.
        FaceInitiator.getInstance().init(RuntimeEnvironment.getApplication(), new FaceParam());
        HttpUrls.env = HttpUrls.ENV_NONE;
        HttpUrls.host = "https://face.example";
        List<String> answers = new ArrayList<>();
        // Records each answer's code or failure message in call order, so the final list also
        // checks the order.
        OkCallBack<ModelWrapper<ServerResult>> callBack = new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                answers.add(result.code);
            }

            @Override
            public void onFail(String msg) {
                answers.add(msg);
            }
        };
        DataReport report = new DataReport();
        report.checkItem = "00011";
        WeFile weFile = new WeFile();
        weFile.project = "face";
        weFile.uuid = "u-1";
        weFile.weFileToken = "t";
        File video = tmp.newFile("face.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        OKBusinessClients clients = ClientsFactory.getBusinessClients();
        // Every call returns null here, and each answer is already in the list when the call
        // returns.
        assertNull(clients.init(callBack));
        assertNull(clients.reportInfo(report, callBack));
        assertNull(clients.uploadFile(video.getPath(), weFile, callBack));
        // An empty path and a missing file both give "video url is null"; a null WeFile gives
        // "wefile is null".
        assertNull(clients.uploadFile("", weFile, callBack));
        assertNull(clients.uploadFile(video.getPath(), null, callBack));
        assertNull(clients.uploadFile(tmp.getRoot() + "/missing.mp4", weFile, callBack));
        assertNull(clients.getConfig("key", new OkCallBack<ServerConfig>() {
            @Override
            public void onSuccess(ServerConfig result) {
                answers.add(result.code);
            }

            @Override
            public void onFail(String msg) {
                answers.add(msg);
            }
        }));
        // Seven answers: init, report and the good upload give "0", then the three failures, then
        // the config's "0".
        assertEquals(Arrays.asList("0", "0", "0", "video url is null", "wefile is null", "video url is null", "0"), answers);
    }

    @Test
    public void aUserIdThatFailsToEncryptIsNotSentInPlain() throws Exception {
        FaceParam param = new FaceParam();
        param.userId = "u1";
        // The userId u1 cannot be encrypted in this setup, so the form must not carry it as plain
        // text.
        FaceInitiator.getInstance().init(RuntimeEnvironment.getApplication(), param);
        HttpUrls.host = "https://face.example";
        Buffer body = new Buffer();
        // A subclass's instance initializer reaches generateRequest, and the request body is
        // written into the okio Buffer.
        new BaseClients(null) {
            {
                generateRequest("/init").body().writeTo(body);
            }
        };
        String form = body.readUtf8();
        // "userId=&" shows the field is present, empty, and followed by another field.
        assertTrue(form.contains("userId=&"));
        assertFalse(form.contains("u1"));
    }
}
