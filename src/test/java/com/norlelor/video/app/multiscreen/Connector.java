package com.norlelor.video.app.multiscreen;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landerel.gala.ILanderelAidlInterface;
import com.landerel.gala.ILanderelNotifyCallback;
import com.landerel.service.LanderelConnectorService;
import com.landerel.service.LanderelConnectorServiceProxy;

import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The connector app of the tests: binds the connector service and records its notify messages. */
public class Connector extends ILanderelNotifyCallback.Stub {
    /** One plug-in a process: the player module it was started with, shared by a class's tests. */
    private static RecordingPlayer sPlayer;

    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    public final List<Boolean> foreground = Collections.synchronizedList(new ArrayList<>());
    public final ILanderelAidlInterface binder;

    private Connector(Class<? extends LanderelConnectorService> service) throws Exception {
        binder = ILanderelAidlInterface.Stub.asInterface(
                Robolectric.buildService(service).create().get().onBind(new Intent()));
        binder.registerNotifyCallback(this);
    }

    /** Binds the proxy, which starts the plug-in once a process, and waits for the SDK's start. */
    public static Connector bindStarted(RecordingPlayer player) throws Exception {
        boolean first = sPlayer == null;
        if (first) {
            sPlayer = player;
            TvApp.prepare(player, ConnectivityManager.TYPE_WIFI);
        } else {
            // Robolectric gives each test a new Application; a process keeps one.
            Field context = AppRuntimeEnv.class.getDeclaredField("mApplicationContext");
            context.setAccessible(true);
            context.set(AppRuntimeEnv.get(), RuntimeEnvironment.getApplication());
        }
        Connector connector = new Connector(LanderelConnectorServiceProxy.class);
        if (first) {
            TvApp.await("the SDK's start", () -> player.hasPingback("ct", "dlna_end"));
        }
        return connector;
    }

    /** Binds the plain connector service, which starts nothing. */
    public static Connector bind() throws Exception {
        return new Connector(LanderelConnectorService.class);
    }

    public static RecordingPlayer player() {
        sPlayer.calls.clear();
        sPlayer.pingbacks.clear();
        sPlayer.pushed.clear();
        sPlayer.answer = true;
        sPlayer.pushFailure = null;
        return sPlayer;
    }

    @Override
    public void sendNotifyMessage(String data, boolean isForeground) {
        messages.add(data);
        foreground.add(isForeground);
    }

    /** The value of the last sync message of the given form: for the connector app, or for phones. */
    public JSONObject last(boolean connectorForm) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (foreground.get(i) == connectorForm) {
                    return JSON.parseObject(messages.get(i)).getJSONObject("value");
                }
            }
        }
        return null;
    }

    public JSONObject send(String control, String value) throws Exception {
        return JSON.parseObject(binder.processLongMessage(1,
                "{\"type\":\"control\",\"control\":\"" + control + "\",\"version\":\"1\",\"value\":" + value + "}"));
    }

    public static String video(String session, String tvid) {
        return "{\"aid\":\"a1\",\"tvid\":\"" + tvid + "\",\"key\":\"k1\",\"session\":\"" + session
                + "\",\"name\":\"Title\",\"uri\":\"http://video.example/v.m3u8\",\"platform_1\":\"p1v\",\"history\":12}";
    }
}
