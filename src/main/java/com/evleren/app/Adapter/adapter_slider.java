/*
 * Feeds an auto image slider from a list of SliderData items, with one page per item. Each page's
 * view holder caches its ImageView, and onBindViewHolder loads the item's image URL into it with
 * Glide using fitCenter scaling. The list is kept by reference, not copied, so getCount reflects
 * later changes made to the caller's list.
 */
package com.evleren.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evleren.app.Libraries.Others.SliderData;
import com.evleren.app.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class adapter_slider extends SliderViewAdapter<adapter_slider.SliderAdapterViewHolder> {

    private final List<SliderData> mSliderItems;

    // Constructor
    public adapter_slider(Context context, ArrayList<SliderData> sliderDataArrayList) {
        this.mSliderItems = sliderDataArrayList;
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {

        // Inflating with a null parent means the layout_* attributes on slider_layout's root view
        // are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_layout, null);
        return new SliderAdapterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, int position) {
        // position must be in the range 0 to getCount() minus 1, or List.get throws
        // IndexOutOfBoundsException.
        final SliderData sliderItem = mSliderItems.get(position);

        Glide.with(viewHolder.itemView)
                .load(sliderItem.getImgUrl())
                .fitCenter()
                .into(viewHolder.imageViewBackground);
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    /**
     * Finds the myimage view once per page, so rebinding the page does not search the view tree
     * again.
     */
    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;

        public SliderAdapterViewHolder(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.myimage);
            this.itemView = itemView;
        }
    }

}
