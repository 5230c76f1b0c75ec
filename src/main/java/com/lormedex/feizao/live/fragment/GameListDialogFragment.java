/*
 * Shows LiveGame items side by side in an undimmed bottom dialog. newInstance stores the games in
 * the arguments. onCreateView builds a horizontal RecyclerView with a MultiTypeAdapter and a
 * GameItemBinder, then reads the games back and shows them. onStart stretches the window to full
 * width. Taps go to itemClickListener, which the binder receives only once, while setupRecycler
 * runs, so the listener has to be set before the view is created.
 */
package com.lormedex.feizao.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.itembinder.GameItemBinder;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.ui.widget.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

import tv.guojiang.core.util.ToastUtil;

/**
 * 游戏列表弹窗
 */
public class GameListDialogFragment extends DialogFragment {
    public static final String TAG = "GameListDialogFragment";

    private static final String EXTRA_GAMES = "extra_games";

    private RecyclerView recyclerView;
    private GameItemBinder binder;
    private MultiTypeAdapter adapter;

    /**
     * Not part of the arguments, so a recreated dialog has null here until something sets it
     * again.
     */
    public GameItemBinder.OnGameClickListener itemClickListener;

    public static GameListDialogFragment newInstance(ArrayList<LiveGame> games) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_GAMES, games);

        GameListDialogFragment fragment = new GameListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // setupRecycler must run first, because bindGames writes into the adapter it creates.
        setupRecycler();
        bindGames();

        return view;
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 28dp converted to pixels becomes the first of the four spacing values; the other three
        // are zero.
        int hMargin = ToastUtil.dpToPx(28);
        recyclerView.addItemDecoration(new SpaceItemDecoration(hMargin, 0, 0, 0));

        adapter = new MultiTypeAdapter();
        binder = new GameItemBinder(getContext());
        // Hands over the current reference only; a later setItemClickListener does not reach this
        // binder.
        binder.setListener(itemClickListener);

        // Items of class LiveGame are drawn by this binder; the adapter has no binder for any
        // other type.
        adapter.register(LiveGame.class, binder);

        recyclerView.setAdapter(adapter);
    }

    public void setItemClickListener(GameItemBinder.OnGameClickListener listener) {
        this.itemClickListener = listener;
    }

    private void bindGames() {
        Bundle args = getArguments();
        ArrayList<LiveGame> games = args.getParcelableArrayList(EXTRA_GAMES);

        // Replaces the adapter's items with the whole game list and redraws every row.
        adapter.setItems(games);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialogTheme);
    }

    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0);
        // Full screen width, with the height following the list's content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
