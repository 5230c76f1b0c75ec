/*
 * Shows a room's contribution ranking as a plain text list. It builds a ListView in code, posts
 * the room id to the rank-list API, and adds one formatted line to the adapter for each entry when
 * the response arrives.
 */
package com.lormedex.feizao.live.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;

import java.util.List;

import cn.lormedex.feizao.api.ApiPaths;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * 直播间贡献榜，房间号在extra "rid"
 */
public class LiveRankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is final so the anonymous observer below can add rows to it after the
        // response comes back.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView rankList = new ListView(this);
        rankList.setAdapter(adapter);
        setContentView(rankList);
        RankRequest request = new RankRequest();
        // getStringExtra returns null when the extra is missing, and the request is then sent with
        // a null rid.
        request.rid = getIntent().getStringExtra("rid");
        ApiHelper.getInstance().<List<RankItem>>post(ApiPaths.buildUrl(ApiPaths.ROOM_RANK_LIST_PATH), request,
                new TypeToken<List<RankItem>>() {}.getType())
                .subscribe(new ApiObserver<List<RankItem>>() {
                    @Override
                    public void onNext(List<RankItem> items) {
                        // Rows are added in the order received. The shown rank is i + 1, so the
                        // first entry reads as rank 1.
                        for (int i = 0; i < items.size(); i++) {
                            adapter.add(getString(R.string.live_rank_item, i + 1, items.get(i).nickname, items.get(i).coin));
                        }
                    }
                });
    }

    private static class RankRequest extends BaseRequest {
        String rid;
    }

    /**
     * Gson fills these fields from each list entry by field name, through the TypeToken above.
     */
    private static class RankItem {
        String nickname;
        long coin;
    }
}
