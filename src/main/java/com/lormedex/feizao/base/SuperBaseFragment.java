package com.lormedex.feizao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormedex.feizao.R;
import com.lormedex.feizao.ui.widget.SuperLoadingLayout;

/**
 * Base of the tab pages. The page layout (getLayoutRes) is shown inside a SuperLoadingLayout (its
 * own, or one around it), which starts in the loading state and calls loadData; a tap on its error
 * view loads again.
 */
public abstract class SuperBaseFragment extends Fragment {

    @BindView(R.id.loading_pager)
    protected SuperLoadingLayout mLoadingLayout;
    protected Activity mActivity;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(getLayoutRes(), container, false);
        // a page with its own SuperLoadingLayout shows the states there
        if (page.findViewById(R.id.loading_pager) != null) {
            return page;
        }
        View view = inflater.inflate(R.layout.fragment_super_base, container, false);
        ((ViewGroup) view.findViewById(R.id.fl_page)).addView(page);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initMembers();
        initWidgets();
        setEventsListeners();
        initData(savedInstanceState);
        mLoadingLayout.setOnStartLoadDataListener(this::loadData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requests end at ON_DESTROY, so no reply reaches the unbound views
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected abstract int getLayoutRes();

    protected void initMembers() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected abstract void initWidgets();

    protected abstract void setEventsListeners();

    protected abstract void loadData();

    /**
     * Shows one page state, SuperLoadingLayout.STATE_*.
     */
    public void setStatus(int status) {
        mLoadingLayout.setCurrentState(status);
    }

    /**
     * The page's tab was tapped while the page is shown.
     */
    public void onTabClickAgain() {
    }
}
