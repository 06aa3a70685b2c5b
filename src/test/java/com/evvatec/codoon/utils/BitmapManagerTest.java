/*
 * Tests two parts of BitmapManager. setPareams sizes an image view inside a RelativeLayout.
 * loadBitmap fetches a picture from a small HTTP server on the loopback address, serves a second
 * view from its cache and falls back to a default drawable on 404. The server counts requests, so
 * a cache hit shows as the count staying at one.
 */
package com.evvatec.codoon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvatec.codoon.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

    /**
     * A framework drawable, so its resource id can be checked on the fallback through the shadow.
     */
    private static final int DEFAULT_IMAGE = android.R.drawable.ic_menu_gallery;

    @Test
    public void resizingKeepsTheKindOfParamsThatTheParentLaysOut() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // RelativeLayout casts each child's params to its own LayoutParams while measuring, so
        // params of another kind would make the measure below throw.
        parent.addView(view, new RelativeLayout.LayoutParams(10, 10));
        // A 400 by 300 picture sized to width 200 keeps its 4:3 ratio, which gives 200 by 150.
        BitmapManager.setPareams(400, 300, 200, view, true);
        // The parent measures exactly 500 square, so the 200 by 150 child fits unclipped.
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        parent.measure(size, size);
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(150, view.getMeasuredHeight());
    }

    @Test
    public void showsThePictureThenServesItFromTheCacheAndFallsBackOnFailure() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 image, so a width of 7 identifies this picture on a view.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The URL below reads the actual port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            // Served as plain bytes: the JVM's URL.getContent() turns image types into AWT objects.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // Only /pic.png is found. Any other path gets 404, and a length of -1 tells
            // HttpExchange that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? png.toByteArray() : new byte[0]);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            BitmapManager.INSTANCE.loadBitmap(base + "/pic.png", view, DEFAULT_IMAGE, false);
            // The picture loads off the main thread, so Wait keeps the main looper running until
            // the bitmap is set.
            Wait.until(() -> view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 7);

            ImageView again = new ImageView(RuntimeEnvironment.getApplication());
            BitmapManager.INSTANCE.loadBitmap(base + "/pic.png", again, DEFAULT_IMAGE, false);
            // The cached bitmap is set at once, without waiting, and the request count stays at 1.
            assertEquals(7, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
            assertEquals(1, requests.get());

            ImageView broken = new ImageView(RuntimeEnvironment.getApplication());
            BitmapManager.INSTANCE.loadBitmap(base + "/missing.png", broken, DEFAULT_IMAGE, false);
            // Waits for the failing request, then idles so the fallback can be applied.
            Wait.until(() -> requests.get() == 2);
            Wait.idle(200);
            // The shadow keeps the resource id the drawable was created from, which shows that the
            // default was set.
            assertEquals(DEFAULT_IMAGE, shadowOf(broken.getDrawable()).getCreatedFromResId());
        } finally {
            // A delay of 0 stops the server at once, even if exchanges are still open.
            server.stop(0);
        }
    }
}
