package com.norlelor.video.app.multiscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.landerel.qimo.QimoHelper;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.app.multiscreen.MultiscreenStartApi;
import com.norlelor.video.app.multiscreen.TVCallback;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.module.v2.ModuleManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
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
 * player module that prints each call, prints the published service, and stops it when standard
 * input ends.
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

        BlockingQueue<String> lines = readInput();
        MediaRenderer renderer = null;
        for (String line = ""; !END.equals(line); line = lines.poll(50, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (renderer == null && (renderer = QimoHelper.getInstance().getMediaRenderer()) != null) {
                System.out.println("published " + QimoHelper.getInstance().getLanderelIP() + ":" + renderer.getHTTPPort());
                System.out.println("ssdp " + renderer.getAnnounceSsdpHeaderMap());
                System.out.println("qr " + TVCallback.getInstance().getPSQrCodeParams());
            }
            if (line == null) {
                line = "";
            }
        }

        TVCallback.getInstance().stop();
        while (QimoHelper.getInstance().getMediaRenderer() != null || RunningState.isPhoneConnected) {
            Thread.sleep(50);
        }
        System.out.println("stopped");
    }

    /** The TV player module: prints each call it gets and answers true, 0 or nothing. */
    private static Object player() {
        Class<?> api = com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction.class;
        InvocationHandler handler = (proxy, method, args) -> {
            System.out.println("player " + method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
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
