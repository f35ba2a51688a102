/*
 * Starts a SealServer, puts its base URL and APK URL into system properties, and then runs the
 * nested App test through JUnitCore, so that Robolectric hosts the chosen activity outside a
 * normal test run. App builds that activity and gives the main looper half a second. It then
 * prints every visible non-empty TextView text depth-first, draws the decor view into a PNG, and
 * after two more seconds names the next activity the screen started. Failure traces go to stderr,
 * and the exit code is 0 only when the run passed.
 */
package com.raldafen.seal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.raldafen.seal.server.SealServer;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs the server stand-in on loopback, points the app at it, opens the launcher
 * activity WelcomeActivity (or -Dactivity=fully.qualified.Name) under Robolectric, prints the screen's
 * visible texts and writes a screenshot (-Dscreenshot=..., default target/launch.png).
 */
public class Launch {
  public static void main(String[] args) throws Exception {
    SealServer server = SealServer.start(0);
    // The properties are set before the JUnit run so they are already in place when the app starts
    // inside it.
    System.setProperty("seal.url_global", server.url());
    System.setProperty("seal.url_apk", server.url() + "images/xz.apk");
    // This goes through JUnitCore rather than calling launch() directly, because the
    // RobolectricTestRunner on App is what sets up the Android environment.
    Result r = new JUnitCore().run(App.class);
    for (Failure f : r.getFailures()) System.err.println(f.getTrace());
    server.stop();
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class App {
    @Test
    public void launch() throws Exception {
      Context ctx = RuntimeEnvironment.getApplication();
      // WelcomeActivity is used unless -Dactivity names another class.
      String name = System.getProperty("activity", "com.raldafen.seal.activity.WelcomeActivity");
      Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(ctx, name);
      // Class.forName fails the run for an unknown name, and asSubclass throws ClassCastException
      // for a class that is no Activity.
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity a = Robolectric.buildActivity(cls, intent).setup().get();
      // Half a second of looper time lets posted and delayed work run before the screen is read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      System.out.println("Started " + cls.getName() + ". Texts on the screen:");
      printTexts(a.getWindow().getDecorView());
      String out = System.getProperty("screenshot", "target/launch.png");
      View v = a.getWindow().getDecorView();
      // createBitmap throws for a zero width or height, so the decor view must already be laid
      // out; NATIVE graphics mode is what makes draw produce real pixels.
      Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
      v.draw(new Canvas(bmp));
      try (FileOutputStream o = new FileOutputStream(out)) {
        bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
      }
      System.out.println("Screenshot: " + out);
      // Two more seconds gives a timed start of a following screen its chance; null means nothing
      // was started.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      Intent next = shadowOf(a).getNextStartedActivity();
      if (next != null) System.out.println("Then opens " + next.getComponent().getClassName());
    }

    private static void printTexts(View v) {
      // isShown is false when this view or any ancestor is hidden or detached, so whole hidden
      // subtrees are skipped.
      if (!v.isShown()) return;
      if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
        System.out.println("  " + ((TextView) v).getText());
      }
      if (v instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
      }
    }
  }
}
