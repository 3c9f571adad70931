/*
 * Base fragment that loads data lazily: loadData() runs only once the view exists and the fragment
 * has been marked visible, then not again until the view is rebuilt or a forced update is asked
 * for. onActivityCreated and setUserVisibleHint both try the load through prepareFetchData, so
 * whichever comes last triggers it. It also keeps one reusable loading dialog that is built on
 * first use and dismissed in onDestroy.
 */
package com.calriza.easeandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calriza.easeandroid.DesktopInterface;
import com.calriza.easeandroid.R;

public abstract class BaseFragment extends Fragment implements DesktopInterface {

    public Context mContext;

    protected View mContextView;

    protected Resources res;

    /**
     * data was loaded
     */
    protected boolean dataInitiated;

    /**
     * view was created
     */
    protected boolean viewInitiated;

    /**
     * view was visible
     */
    protected boolean viewVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view; container
        // only supplies layout parameters.
        mContextView = inflater.inflate(getLayout(),container,false);
        mContext = getContext();
        // getContext() is non-null here because onCreateView runs only while the fragment is
        // attached.
        res = mContext.getResources();
        return mContextView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize() runs after inflation but before onActivityCreated marks the view ready, so
        // it runs before any loadData().
        initialize();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view ready; if the fragment was already marked visible, data loads now.
        viewInitiated = true;
        prepareFetchData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pager may keep this fragment and make its view again: the new view loads anew.
        viewInitiated = false;
        dataInitiated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewVisible starts false and only this method sets it, so loading waits for this call.
        // Hiding does not reset dataInitiated, so showing the fragment again does not reload.
        this.viewVisible = isVisibleToUser;
        if(isVisibleToUser){
            prepareFetchData(false);
        }
    }

    public void prepareFetchData(boolean forceUpdate){
        // Needs visible and view ready; forceUpdate=true reloads even after a load. The flag is
        // set only after loadData() returns, so if it throws, the next call tries again.
        if (viewVisible && viewInitiated && (!dataInitiated || forceUpdate)) {
            loadData();
            dataInitiated = true;
        }

    }

    /**
     * fetch data
     */
    protected abstract void loadData();

    /**
     * One dialog per fragment, built on first showLoading and reused after that.
     */
    private AlertDialog loadingDialog;

    private TextView txMsg;

    protected void showLoading(){
        // An empty message hides the text line and shows the spinner alone.
        showLoading("");
    }

    protected void showLoading(int resID){
        showLoading(getResources().getString(resID));
    }

    protected void showLoading(String msg){
        // The first call inflates and builds the dialog; later calls only update the text and show
        // it again.
        if(loadingDialog==null){
            LayoutInflater li = LayoutInflater.from(mContext);
            View vLayout = li.inflate(R.layout.layout_dialog_loading,null);
            txMsg = vLayout.findViewById(R.id.tv_status);
            if(TextUtils.isEmpty(msg)){
                txMsg.setVisibility(View.GONE);
            }else{
                txMsg.setVisibility(View.VISIBLE);
                txMsg.setText(msg);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.GeneralDialogStyle);
            builder.setView(vLayout);
            loadingDialog = builder.create();
            loadingDialog.show();
        }else{
            if(TextUtils.isEmpty(msg)){
                txMsg.setVisibility(View.GONE);
            }else{
                txMsg.setVisibility(View.VISIBLE);
                txMsg.setText(msg);
            }
            loadingDialog.show();
        }
    }

    public void hideLoading(){
        if(loadingDialog!=null && loadingDialog.isShowing()){
            // hide() keeps the dialog for reuse; onDestroy dismisses it and drops it.
            loadingDialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
