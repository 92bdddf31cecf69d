/*
 * Binds one News item into a list row. It parses the timestamp and shows it formatted, or hides
 * the date when parsing yields null. It sets the description and picks a read or unread style from
 * the ids stored under "PrefReadNewsIds" in shared preferences. The first time an item is bound it
 * is recorded as read, so later binds of the same item use the read style.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.News;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.Date;

public class NewsViewHolder extends BaseViewHolder {
    
    private TextView mTextDate;
    private TextView mTextDescription;
    private ImageView mImageIcon;
    private View mViewContainer;
    
    public NewsViewHolder(View viewRow, Context context) {
        super();
        getElements(viewRow);
        // Must run after getElements, because setFonts styles the view fields that getElements
        // assigns.
        setFonts(context);
    }
    
    @Override
    protected void getElements(View viewRow) {
        mTextDescription = (TextView) viewRow.findViewById(R.id.news_description);
        mTextDate = (TextView) viewRow.findViewById(R.id.news_date);
        mImageIcon = (ImageView) viewRow.findViewById(R.id.news_icon);
        mViewContainer = viewRow.findViewById(R.id.news_container);
    }

    @Override
    protected void setFonts(Context context) {
        String CUSTOM_FONT = context.getString(R.string.font_default);
        FontUtil.getInstance().setFont(mTextDescription, context, CUSTOM_FONT, false);
        FontUtil.getInstance().setFont(mTextDate, context, CUSTOM_FONT, false);
    }

    public TextView getDate() {
        return mTextDate;
    }
    
    public void bindData(Context context, News currentNews, int position) {
        // The timestamp is parsed with the pattern given here, and it is shown in the shorter
        // display pattern below.
        Date date = DatesTimesUtil.getDate(currentNews.getStamp(), "yyyy-MM-dd'T'HH:mm:ss");
        if (date != null) {
            mTextDate.setText(DatesTimesUtil.formatDate(date, "dd MMM y '\u00e0' HH'h'mm"));
            mTextDate.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without a valid date takes no space for it.
            mTextDate.setVisibility(View.GONE);
        }
        mTextDescription.setText(currentNews.getDescription());
        // The read ids sit in one string as bracketed tokens, for example "[12][7]"; it defaults
        // to empty when nothing is stored yet.
        String viewedNews = SharedPreferencesUtil.getString(context, "PrefReadNewsIds", "");
        // The brackets keep ids from matching inside longer ones: for id 1 with stored "[12]",
        // "[1]" is not found.
        if (viewedNews.contains("[" + currentNews.getId() + "]")) {
            mViewContainer.setBackgroundResource(R.drawable.row_white);
            mTextDescription.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
            mTextDate.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
            mImageIcon.setImageResource(R.drawable.news_icon);
        } else {
            mViewContainer.setBackgroundResource(R.drawable.row_pink);
            mTextDescription.setTextColor(context.getResources().getColor(R.color.text_color_white));
            mTextDate.setTextColor(context.getResources().getColor(R.color.text_color_white));
            mImageIcon.setImageResource(R.drawable.news_icon_white);
            // Only reached when the token is absent, so each id is appended at most once.
            viewedNews += "[" + currentNews.getId() + "]";
            SharedPreferencesUtil.savePreferences(context, "PrefReadNewsIds", viewedNews);
        }
    }
    
}
