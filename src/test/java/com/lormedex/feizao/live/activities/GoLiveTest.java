package com.lormedex.feizao.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.LiveBeautyEffectAdapter;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class GoLiveTest {

    /**
     * Stands in for the anchor's room until it compiles (issue 14): its beauty panel, filled as
     * LiveCameraStreamActivity fills it.
     */
    public static class BeautyHost extends Activity {
        RecyclerView panel;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            panel = new RecyclerView(this);
            panel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            LiveBeautyEffectAdapter adapter = new LiveBeautyEffectAdapter(this);
            panel.setAdapter(adapter);
            setContentView(panel);
            new AnchorRepository().getBeautyEffects().subscribe(adapter::setEffects);
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void beautyPanelShowsEffectsByNameWithTheChosenOneMarked() throws Exception {
        BeautyHost host = Robolectric.buildActivity(BeautyHost.class).setup().get();
        waitFor(() -> host.panel.getChildCount() == 4);
        String[] names = {"原图", "美白", "磨皮", "粉嫩"};
        for (int i = 0; i < names.length; i++) {
            View item = host.panel.getChildAt(i);
            TextView name = item.findViewById(R.id.tv_effect_name);
            assertEquals(names[i], name.getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.iv_effect_choose).getVisibility());
            assertEquals(Color.parseColor(i == 0 ? "#ff79b4" : "#c3bdb9"), name.getCurrentTextColor());
            // not downloaded yet: every effect but the plain first one offers its download
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, item.findViewById(R.id.tv_download).getVisibility());
        }
    }
}
