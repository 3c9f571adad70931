/*
 * Bottom bar of five tab TextViews inflated into this LinearLayout, with unread badges on two of
 * them. A click is mapped by view id to a position from 0 to 4. selectItem() marks only the view
 * at that position as selected and passes the position to the optional listener. The positions
 * come from the order of textViews, so the center tab is position 2.
 */
package com.calriza.easeandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriza.easeandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的底部导航栏
 */
public class BottomNavigationBar extends LinearLayout implements View.OnClickListener {

    private View mContextView;

    private TextView itemTx0;
    private TextView itemTx1;
    private TextView itemTx2;
    private TextView itemTx3;
    private TextView itemCenter;

    private TextView item1UnreadFlag;
    private TextView item2UnreadFlag;

    private List<TextView> textViews;

    private Context mContext;

    /**
     * Optional; selectItem() skips the callback while it is null.
     */
    private OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        this.onItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener{
        void onSelectedListener(int position);
    }

    public BottomNavigationBar(Context context) {
        this(context,null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs,defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {

        // 解析view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With this as root, the layout's children are attached to this bar and inflate returns
        // this bar itself.
        mContextView = inflater.inflate(R.layout.layout_bottom_navigation_bar,this);

        itemTx0 = mContextView.findViewById(R.id.navigation_bar_item0);
        itemTx1 = mContextView.findViewById(R.id.navigation_bar_item1);
        itemCenter = mContextView.findViewById(R.id.navigation_bar_center);
        itemTx2 = mContextView.findViewById(R.id.navigation_bar_item2);
        itemTx3 = mContextView.findViewById(R.id.navigation_bar_item3);

        item2UnreadFlag = mContextView.findViewById(R.id.unread_tag_item2);
        item1UnreadFlag = mContextView.findViewById(R.id.unread_tag_item1);//消息未读数


        itemTx0.setOnClickListener(this);
        itemTx1.setOnClickListener(this);
        itemCenter.setOnClickListener(this);
        itemTx2.setOnClickListener(this);
        itemTx3.setOnClickListener(this);

        // List order sets positions: itemCenter is index 2, so itemTx2 is position 3 and itemTx3
        // is position 4, which onClick must match.
        textViews = new ArrayList<>();
        textViews.add(itemTx0);
        textViews.add(itemTx1);
        textViews.add(itemCenter);
        textViews.add(itemTx2);
        textViews.add(itemTx3);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.navigation_bar_item0){
            selectItem(0);
        }else if(v.getId()==R.id.navigation_bar_item1){
            selectItem(1);
        }else if(v.getId()==R.id.navigation_bar_center){
            selectItem(2);
        }else if(v.getId()==R.id.navigation_bar_item2){
            selectItem(3);
        }else if(v.getId()==R.id.navigation_bar_item3){
            selectItem(4);
        }
    }

    public void setItem1UnreadFlag(int count){
        // 0 hides the badge; larger counts are capped at 99, so 150 shows "99".
        if(count==0){
            item1UnreadFlag.setVisibility(GONE);
        }else{
            item1UnreadFlag.setVisibility(VISIBLE);
            count = count>99 ? 99 : count;
            item1UnreadFlag.setText(count+"");
        }
    }

    public void setItem2UnreadFlag(int count){
        // Same rules as the item1 badge: 0 hides it and counts above 99 show as 99.
        if(count==0){
            item2UnreadFlag.setVisibility(GONE);
        }else{
            item2UnreadFlag.setVisibility(VISIBLE);
            count = count>99 ? 99 : count;
            item2UnreadFlag.setText(count+"");
        }
    }

    /**
     * Can be called from code as well as from clicks. A position outside 0–4, such as -1, clears
     * every selection but still notifies the listener, and re-selecting the current tab notifies
     * it again.
     */
    public void selectItem(int position){
        for(int m=0;m<textViews.size();m++){
            TextView tv = textViews.get(m);
            tv.setSelected(m==position);
        }
        if(onItemSelectedListener!=null){
            onItemSelectedListener.onSelectedListener(position);
        }
    }

}
