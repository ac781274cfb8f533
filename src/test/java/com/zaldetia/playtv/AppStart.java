/*
 * Starts the backend replacement and the app with its channels, then prints a text picture of the
 * first screen and renders it to PNG files under target. The tab strip, the shown grid and any
 * showing dialog are read through AppDriver. The activity window is always drawn at a fixed 480 by
 * 800; a dialog that is showing is drawn on its own, at the height it needs. backend.stop is
 * reached only when nothing before it throws.
 */
package com.zaldetia.playtv;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend replacement and the app as its users start it, then prints what the
 * screen shows and saves a picture of it to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = AppDriver.newBackend();
        System.out.println("Backend replacement at " + backend.baseUrl());
        MainActivity activity = AppDriver.startAppWithChannels();

        View root = AppDriver.mainFragment(activity).getView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets, for example "Tabs: [News] Sports Movies"
            // when the first of three tabs is selected.
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        screen.append("\nChannels of the shown tab:");
        GridView grid = AppDriver.shownGrid(activity);
        for (int i = 0; i < grid.getCount(); i++) {
            screen.append("\n  ").append(((Channel) grid.getItemAtPosition(i)).getName());
        }
        Dialog dialog = AppDriver.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("\nDialog:\n").append(AppDriver.dialogText(dialog));
        }
        System.out.println(screen);

        // Runs pending main-looper work so the views are settled before they are measured and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // A showing dialog has its own window, so its decor view is not part of the activity's and
        // must be drawn separately.
        View window = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        saveScreen(activity.getWindow().getDecorView(), View.MeasureSpec.EXACTLY, new File("target/start-screen.png"));
        if (window != activity.getWindow().getDecorView()) {
            // AT_MOST lets the dialog take only the height its content needs, up to 800 pixels.
            saveScreen(window, View.MeasureSpec.AT_MOST, new File("target/start-dialog.png"));
        }
        System.out.println("Saved target/start-screen.png");
        backend.stop();
    }

    private static void saveScreen(View view, int heightMode, File file) throws Exception {
        int width = 480;
        int height = 800;
        // Width is always exactly 480; heightMode decides whether the height fills 800 pixels or
        // shrinks to the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // max with 1 keeps createBitmap from failing on a view that measured to zero height, since
        // a bitmap needs a positive size.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
