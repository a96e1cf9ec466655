package com.jalbeza.forum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbeza.bible.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host here, not part of the test run: the stand-in server with its seed,
 * then ForumActivity, the launcher, against it; the screen is written to target/screen.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ForumTestBase {

    @Test
    public void start() throws Exception {
        server.seed(new File("stubs/forum-seed.txt"));
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().visible().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        waitFor(() -> recyclerView.getAdapter().getItemCount() > 0 && recyclerView.getChildCount() > 0);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }
}
