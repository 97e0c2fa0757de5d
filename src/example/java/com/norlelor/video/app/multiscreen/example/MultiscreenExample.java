package com.norlelor.video.app.multiscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.landerel.gala.ILanderelAidlInterface;
import com.landerel.gala.ILanderelNotifyCallback;
import com.landerel.qimo.QimoHelper;
import com.landerel.service.LanderelConnectorServiceProxy;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.app.multiscreen.MultiscreenStartApi;
import com.norlelor.video.app.multiscreen.TVCallback;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.lib.share.push.multiscreen.api.BasePushVideo;
import com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction;
import com.norlelor.video.module.v2.ModuleManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TV app's part around the plug-in, under Robolectric: it starts the casting receiver with a
 * player module that prints each call, and prints the published service. Then the connector app's
 * part: it binds the connector service and relays each line of standard input to it, a JSON long
 * message or "quick N". When standard input ends the TV app stops the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiscreenExample {
    private static final String END = "\u0000end";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(MultiscreenExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRuntimeEnv.get().init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ModuleManager.putModules("PhoneAction", player());

        MultiscreenStartApi.getInstance().startMultiscreen(app);

        MediaRenderer renderer;
        while ((renderer = QimoHelper.getInstance().getMediaRenderer()) == null) {
            idle(50);
        }
        System.out.println("published " + QimoHelper.getInstance().getLanderelIP() + ":" + renderer.getHTTPPort());
        System.out.println("ssdp " + renderer.getAnnounceSsdpHeaderMap());
        System.out.println("qr " + TVCallback.getInstance().getPSQrCodeParams());

        // The connector app: binds the service, prints its notify messages and relays each line.
        ILanderelAidlInterface connector = ILanderelAidlInterface.Stub.asInterface(
                Robolectric.buildService(LanderelConnectorServiceProxy.class).create().get().onBind(new Intent()));
        connector.registerNotifyCallback(new ILanderelNotifyCallback.Stub() {
            @Override
            public void sendNotifyMessage(String data, boolean isForeground) {
                System.out.println("notify " + (isForeground ? "connector " : "phones ") + data);
            }
        });
        BlockingQueue<String> lines = readInput();
        for (String line; !END.equals(line = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            idle(0);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("quick ")) {
                connector.processQuickMessage(Integer.parseInt(line.substring(6).trim()));
                System.out.println("quick " + line.substring(6).trim() + " sent");
            } else {
                System.out.println("reply " + connector.processLongMessage(1, line));
            }
            idle(200);
        }

        TVCallback.getInstance().stop();
        while (QimoHelper.getInstance().getMediaRenderer() != null || RunningState.isPhoneConnected) {
            Thread.sleep(50);
        }
        System.out.println("stopped");
    }

    /** Runs what is due on the main thread, then waits. */
    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The TV player module: prints each call it gets, answers true, 0 or nothing, and reports its
     * state back as a player would: playing after a push and a resume, paused, stopped.
     */
    private static Object player() {
        Class<?> api = IPhoneAction.class;
        BasePushVideo[] playing = new BasePushVideo[1];
        InvocationHandler handler = (proxy, method, args) -> {
            System.out.println("player " + method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
            BasePushVideo video = playing[0];
            switch (method.getName()) {
                case "onPushVideoEvent":
                    video = playing[0] = (BasePushVideo) args[0];
                    TVCallback.getInstance().setMediaPlay(video.session, 0, video.aid, video.tvid, video.title);
                    break;
                case "onResume":
                    if (video != null) {
                        TVCallback.getInstance().setMediaPlay(video.session, 0, video.aid, video.tvid, video.title);
                    }
                    break;
                case "onPause":
                    if (video != null) {
                        TVCallback.getInstance().setMediaPause(video.session, 0);
                    }
                    break;
                case "onStopPush":
                    if (video != null) {
                        TVCallback.getInstance().setMediaStop(video.session, video.tvid);
                    }
                    playing[0] = null;
                    break;
                default:
                    break;
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return Boolean.TRUE;
            }
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        };
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, handler);
    }

    private static BlockingQueue<String> readInput() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }
}
