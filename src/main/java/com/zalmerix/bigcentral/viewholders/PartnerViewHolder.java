/*
 * Binds a Partner into a list row, showing its name in upper case and its high-resolution icon
 * when the partner has icons. The constructor finds the views and then applies the default font,
 * and the getters expose both views to callers.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Partner;
import com.zalmerix.bigcentral.util.FontUtil;

public class PartnerViewHolder extends BaseViewHolder {
    
    private ImageView mImageThumb;
    private TextView mTextName;
    
    public PartnerViewHolder(View viewRow, Context context) {
        super();
        getElements(viewRow);
        setFonts(context);
    }
    
    @Override
    protected void getElements(View viewRow) {
        mImageThumb = (ImageView) viewRow.findViewById(R.id.partner_thumb);
        mTextName = (TextView) viewRow.findViewById(R.id.partner_name);
    }

    @Override
    protected void setFonts(Context context) {
        String CUSTOM_FONT = context.getString(R.string.font_default);
        FontUtil.getInstance().setFont(mTextName, context, CUSTOM_FONT, false);
    }

    public ImageView getThumb() {
        return mImageThumb;
    }
    
    public TextView getName() {
        return mTextName;
    }
    
    public void bindData(Partner currentPartner) {
        // With no icons the thumbnail is collapsed; otherwise it is made visible again, which
        // matters when a row is reused after a partner without icons.
        if (currentPartner.getIcons() != null) {
            mImageThumb.setVisibility(View.VISIBLE);
            // ImageLoader loads the URL asynchronously into the view.
            ImageLoader.getInstance().displayImage(currentPartner.getIcons().getHigh(), mImageThumb);
        } else {
            mImageThumb.setVisibility(View.GONE);
        }
        
        // Upper-casing is done here, at display time, so the model keeps its original name.
        mTextName.setText(currentPartner.getName().toUpperCase());
    }
    
}
