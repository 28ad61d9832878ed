package com.zenlerex.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.stub.StubData;
import com.zenlerex.MainActivity;
import com.zenlerex.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: the stand-in services loaded from a data
 * file, the playback service bound when the app asks for it, every audio source playable (two
 * minutes long), the main thread run until it has nothing left to do.
 */
public final class Host {
    public static final String SAMPLE_DATA = "stubs/sample-data.json";
    public static final int AUDIO_DURATION = 120000;

    private Host() {
    }

    /** Fresh stand-in services on the given data file; no one signed in, nothing played yet. */
    public static void reset(String dataFile) {
        System.setProperty(StubData.PROPERTY, new File(dataFile).getAbsolutePath());
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                "com.google.firebase.database.DataStore"), "instance", null);
        ReflectionHelpers.setStaticField(com.google.firebase.firestore.FirebaseFirestore.class, "instance", null);
        ReflectionHelpers.setField(com.google.firebase.auth.FirebaseAuth.getInstance(), "currentUser", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(com.zenlerex.utils.AudioHelper.class,
                "LAST_PLAYED_POSITIONS_MAP")).clear();
        HostMediaSession.SESSIONS.clear();
        HostMediaController.CONTROLLERS.clear();

        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0));
        // The system's downloads provider, which the download button checks for.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // A new process: no click is still being debounced from an earlier run.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Starts the app from the launcher, or with a link when one is given, and lets it settle. */
    public static ActivityController<MainActivity> launch(String link) {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs what the main thread has to do now, then what falls due within the next seconds. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /**
     * The texts a person sees in the view, in order: every shown text view, and every row of a
     * list, including the rows a swipe would bring in.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                collect(holder.itemView, texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
