package com.zenlerex;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerex.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Each test starts the app afresh on the sample data, as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTestBase {
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void resetHost() {
        Host.reset(Host.SAMPLE_DATA);
    }

    protected MainActivity launch(String link) {
        controller = Host.launch(link);
        activity = controller.get();
        return activity;
    }

    /** Turns the phone: the activity is recreated and its screens restored, then shown. */
    protected void turn() {
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        activity = controller.get();
        controller.visible();
        Host.settle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected List<String> screenTexts() {
        return Host.texts(activity.findViewById(R.id.fragment_container));
    }

    protected String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Taps row position of the list with the given id on the current screen. */
    protected void tapRow(int listId, int position) {
        tapRowNow(listId, position);
        Host.settle();
    }

    /** Taps the row and shows the screen it opens, before that screen's data has arrived. */
    protected void tapRowNow(int listId, int position) {
        RecyclerView list = screen().getView().findViewById(listId);
        layOut(list);
        list.scrollToPosition(position);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Picks an entry of the navigation menu. */
    protected void navigate(int itemId) {
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(itemId);
        Host.settle();
    }

    /** What the stand-in database holds at the path, as the app would read it. */
    protected Object valueAt(String path) {
        final Object[] value = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        Host.settle();
        return value[0];
    }

    /** How many lasting listeners the stand-in database holds at the path. */
    protected int listenersAt(String path) {
        Object store = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.firebase.database.DataStore"), "instance");
        int count = 0;
        for (Object registration : (List<?>) ReflectionHelpers.getField(store, "registrations")) {
            String listened = ReflectionHelpers.getField(ReflectionHelpers.getField(registration, "query"), "path");
            count += listened.equals(path) ? 1 : 0;
        }
        return count;
    }

    protected String userPath(String node) {
        return "tamil/user_data/" + com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + node;
    }
}
