/*
 * Builds a locale for each tag in the scr_language_tags array, lists each by its own native
 * display name, and marks the row whose language matches the current one. A tap applies the locale
 * to the whole application through LanguageUtils and starts MainActivity in a fresh task, clearing
 * the screens already open so they are rebuilt in the new language.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.App;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.utils.LanguageUtils;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the app's texts come in (R.array.scr_language_tags). The choice is stored and
 * applied through LanguageUtils, and the main screen is opened again in it.
 */
public class LanguageActivity extends BaseTitleActivity {

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_language);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_language;
    }

    @Override
    public void initialize() {
        List<Locale> locales = new ArrayList<>();
        for (String tag : getResources().getStringArray(R.array.scr_language_tags)) {
            // Example: a tag "fr" gives a French Locale; matching later compares only the language
            // part, so region variants of one language are all marked.
            locales.add(Locale.forLanguageTag(tag));
        }
        final Locale current = LanguageUtils.getCurrentLocale();
        RecyclerView rvLanguage = findViewById(R.id.rv_language);
        final BaseQuickAdapter<Locale, BaseViewHolder> adapter = new BaseQuickAdapter<Locale, BaseViewHolder>(R.layout.item_language, locales) {
            @Override
            protected void convert(BaseViewHolder helper, Locale item) {
                // Each name is shown in its own language, e.g. French as "français", so users can
                // find theirs whatever the current language.
                helper.setText(R.id.tv_name, item.getDisplayName(item));
                // A null current locale leaves no row selected.
                helper.getView(R.id.tv_name).setSelected(current != null && item.getLanguage().equals(current.getLanguage()));
            }
        };
        rvLanguage.setLayoutManager(new LinearLayoutManager(mContext));
        rvLanguage.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Applied to the App instance rather than this activity, so it reaches the whole
                // app.
                LanguageUtils.changeAppLanguage(App.getInstance(), adapter.getData().get(position));
                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so no open
                // activity keeps the old language.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
