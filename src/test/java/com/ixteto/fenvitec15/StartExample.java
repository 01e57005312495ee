/*
 * Resolves the launcher activity through the package manager as a home screen would, starts it
 * with that same intent, and prints every visible text, content description and toolbar menu title
 * of the first screen. It then lays the decor view out at 480 by 800 pixels, draws it into a
 * bitmap and writes that as a PNG. Idling the main looper after setup lets posted work finish
 * before the view tree is read. Measure, then layout, then draw is the order the views need to
 * have bounds when they paint.
 */
package com.ixteto.fenvitec15;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixteto.fenvitec15.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in its host as the launcher does (README): the MAIN/LAUNCHER intent, then the
 * texts of the first screen, and a picture of it in target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no activity in this package declares the MAIN/LAUNCHER
        // filter, and the chained activityInfo access then throws a NullPointerException.
        ComponentName component = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.getComponentName();
        // The resolved component is set on the launcher intent, so the activity receives exactly
        // that intent; setup runs create, start, postCreate, resume and visible in turn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher.setComponent(component))
                .setup().get();
        // Runs tasks posted during setup, such as fragment transactions, so the tree printed below
        // is complete.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + component.getClassName());
        printTexts(root);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            System.out.println("menu: " + toolbar.getMenu().getItem(i).getTitle());
        }

        // EXACTLY specs force the decor view to 480 by 800 whatever its content asks for, and the
        // layout matches the bitmap size, so the whole bitmap is covered.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Drawing real pixels here depends on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM working directory, and the target directory
        // must already exist or FileOutputStream throws.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, in child order. A visible TextView with non-empty text prints as
     * text, and any other visible view with a content description prints as button, so a TextView
     * with empty text but a description prints as button. Visibility is checked on each view
     * alone, so a visible child of a gone parent still prints.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.getVisibility() == View.VISIBLE) {
            System.out.println("button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
