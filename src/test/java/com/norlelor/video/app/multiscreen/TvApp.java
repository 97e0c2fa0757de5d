/*
 * Test helpers that play the TV host app around the plug-in under Robolectric. start initialises
 * AppRuntimeEnv and then runs prepare, which sets the active network and registers the recording
 * player as the PhoneAction module. await runs the main looper until a condition holds or 30 s
 * pass, and awaitLaunched, awaitRenderer and assertPublished are built on it. helperField and
 * setHelperField use reflection to reach the object in the mGalaDlna field of MultiScreenHelper's
 * singleton. assertPublished checks the published renderer against the local address, its open
 * port, the configured device name and the SSDP location in the QR code parameters.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import com.landerel.qimo.QimoHelper;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.module.v2.ModuleManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** What the TV app does around the plug-in in the tests: its environment, network and player. */
public final class TvApp {
    private TvApp() {
    }

    /** The TV app's own start: its environment, then the network and its player module. */
    public static Application start(RecordingPlayer player, int networkType) {
        Application app = RuntimeEnvironment.getApplication();
        // AppRuntimeEnv.init in this document throws IllegalStateException once a context is set,
        // so call start only on a fresh environment and use prepare where init has already run.
        AppRuntimeEnv.get().init(app);
        return prepare(player, networkType);
    }

    /** The network and the player module only, as when Android starts the plug-in. */
    public static Application prepare(RecordingPlayer player, int networkType) {
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(networkType);
        // Registered under the name PhoneAction, so calls made to that module reach the recorder,
        // where the test can read them back.
        ModuleManager.putModules("PhoneAction", player);
        return app;
    }

    /** A connected network of the given ConnectivityManager type, or none for -1. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type gives no active network at all. Otherwise it gives a connected,
        // available NetworkInfo of that type with subtype 0; for example, 1
        // (ConnectivityManager.TYPE_WIFI) gives a connected Wi-Fi network.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Waits for the condition, running the main looper, for at most 30 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, and the condition is tested before the first deadline
        // check, so a condition that already holds returns at once. fail throws AssertionError,
        // which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks queued on the main looper, so work posted to the main thread can move
            // on while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms sleep gives background threads time to run between checks. An
                // interrupt fails the test instead of being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs any main-thread tasks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MSHelper's private state, which no API shows. */
    public static Object helperField(String name) {
        try {
            // getDeclaredField looks only at fields declared by the runtime class itself, not
            // inherited ones. A missing or renamed field surfaces as an AssertionError.
            Object helper = field(MultiScreenHelper.getInstance(), "mGalaDlna");
            return field(helper, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets a private field of the same mGalaDlna object that helperField reads. Unlike
     * helperField, it passes reflection failures on to the caller.
     */
    public static void setHelperField(String name, Object value) throws ReflectiveOperationException {
        Object helper = field(MultiScreenHelper.getInstance(), "mGalaDlna");
        Field field = helper.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(helper, value);
    }

    /**
     * The lookup uses owner.getClass(), so the field must be declared by that exact class. Fields
     * of a superclass give NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits until MSHelper has finished its launch, network checks and pause included. */
    public static void awaitLaunched() {
        // isLaunching is cast to Boolean and unboxed, so a null value would throw
        // NullPointerException rather than keep waiting.
        await("the launch", () -> !(Boolean) helperField("isLaunching"));
    }

    /**
     * Returns true only if a TCP connection opens within 2000 ms. Refusal, timeout and any other
     * IOException give false, and try-with-resources closes the socket either way.
     */
    public static boolean isListening(String address, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), 2000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Job 1's checks of a started service; returns its renderer. */
    public static MediaRenderer assertPublished(RecordingPlayer player) throws Exception {
        MediaRenderer renderer = awaitRenderer();
        // The dlna_end pingback with ct=dlna_end must arrive, and its st value must be "0".
        await("dlna_end", () -> player.hasPingback("ct", "dlna_end"));
        assertEquals("0", player.pingback("ct", "dlna_end").get("st"));
        String address = QimoHelper.getInstance().getLanderelIP();
        // The address QimoHelper reports must belong to one of this machine's network interfaces.
        assertTrue(NetworkInterface.getByInetAddress(InetAddress.getByName(address)) != null);
        assertTrue(isListening(address, renderer.getHTTPPort()));
        String octet = address.substring(address.lastIndexOf('.') + 1);
        assertEquals(JSON.parseObject(MultiscreenConfig.DLNA_INIT_CONFIG).getString("deviceName") + "(" + octet + ")",
                renderer.getFriendlyName());
        assertTrue(MultiScreenHelper.getInstance().isStartDlnaServer());
        String ssdp = JSON.parseObject(TVCallback.getInstance().getPSQrCodeParams()).getString("ssdp");
        String location = JSON.parseObject(new String(Base64.decode(ssdp, Base64.NO_WRAP), "UTF-8")).getString("LOCATION");
        assertTrue(location, location.startsWith("http://" + address + ":" + renderer.getHTTPPort() + "/"));
        return renderer;
    }

    public static MediaRenderer awaitRenderer() {
        // Waits up to 30 s for QimoHelper to hold a renderer, then reads it again to return it.
        await("the renderer", () -> QimoHelper.getInstance().getMediaRenderer() != null);
        return QimoHelper.getInstance().getMediaRenderer();
    }
}
