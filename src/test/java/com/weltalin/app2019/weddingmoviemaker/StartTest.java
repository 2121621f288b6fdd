/*
 * Checks that the package's launch intent opens MainActivity, and that its create_video and
 * my_creations buttons start FolderActivity and FragmentDownload. TestSupport.next fails on the
 * wrong screen.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Application;
import android.content.Intent;

import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;
import com.weltalin.app2019.weddingmoviemaker.mycreation.FragmentDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensStartScreenWhoseButtonsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Each click must start the named activity next; next also builds it.
        start.findViewById(R.id.create_video).performClick();
        TestSupport.next(start, FolderActivity.class);
        start.findViewById(R.id.my_creations).performClick();
        TestSupport.next(start, FragmentDownload.class);
    }
}
