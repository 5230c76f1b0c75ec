package com.lormedex.feizao.base;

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
 * Base of the tab pages. The page layout (getLayoutRes) is shown inside a SuperLoadingLayout,
 * which starts in the loading state and calls loadData; a tap on its error view loads again.
 */
public abstract class SuperBaseFragment extends Fragment {

    @BindView(R.id.loading_pager)
    protected SuperLoadingLayout mLoadingLayout;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_base, container, false);
        inflater.inflate(getLayoutRes(), (ViewGroup) view.findViewById(R.id.fl_page), true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initWidgets();
        setEventsListeners();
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
