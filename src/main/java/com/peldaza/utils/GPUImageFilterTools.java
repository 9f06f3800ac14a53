/*
 * Builds two list rows: filters and blend textures. The order of the FilterType constants decides
 * each filter's position in its row. A tap in the filter row records the choice in the static
 * chosenType, and in chosenBlend too when it is a blend. The listener then gets a newly built
 * filter, with a blend using the first texture. A tap in the texture row rebuilds the last chosen
 * blend with the tapped texture. The screen reads the panel code of the current choice through
 * getFilterTypeAdjustOrTexture. FilterAdjuster turns seekbar values into filter strength.
 */
package com.peldaza.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.peldaza.R;
import com.peldaza.customComponents.HorizontalListView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Fills the editor's filter and texture lists and remembers the last chosen filter. Its panel
 * code follows GalleryActivity.showOrHide: 1 plain, 2 adjustable (seekbar), 3 blend (textures).
 */
public class GPUImageFilterTools {

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    public interface OnGpuImageTextureChosenListener {
        void onGpuImageTextureChosenListener(GPUImageFilter textureFilter);
    }

    /**
     * Positions in the filter row follow this order: 0 grayscale, 1 invert, 2 contrast, 3
     * brightness, 4 overlay, 5 multiply.
     */
    private enum FilterType {
        GRAYSCALE(R.string.filter_grayscale, 1),
        INVERT(R.string.filter_invert, 1),
        CONTRAST(R.string.filter_contrast, 2),
        BRIGHTNESS(R.string.filter_brightness, 2),
        OVERLAY(R.string.filter_overlay, 3),
        MULTIPLY(R.string.filter_multiply, 3);

        /**
         * A string resource id for the row label, not text.
         */
        final int name;
        final int panel;

        FilterType(int name, int panel) {
            this.name = name;
            this.panel = panel;
        }
    }

    /**
     * The index here equals the position in the texture row. Index 0 is the texture a newly chosen
     * blend starts with.
     */
    private static final Integer[] TEXTURES = {R.drawable.texture_orange, R.drawable.texture_blue};

    /**
     * Static, so the last choice outlives the screen that made it and is shared by every caller in
     * the process.
     */
    private static FilterType chosenType = FilterType.GRAYSCALE;
    /**
     * Changed only by a blend tap, so a texture tap made after a plain filter was chosen still
     * builds the last blend.
     */
    private static FilterType chosenBlend = FilterType.OVERLAY;

    public static HorizontalListView createFilterList(final Context context,
                                                      final OnGpuImageFilterChosenListener listener,
                                                      HorizontalListView list) {
        final FilterType[] types = FilterType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // Names are filled in constant order, so row position i maps back to types[i] in the
            // tap handler.
            names[i] = context.getString(types[i].name);
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new HorizontalListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                chosenType = types[position];
                // For example, a tap on position 5 sets both fields to MULTIPLY, while a tap on
                // position 2 sets chosenType to CONTRAST and leaves chosenBlend as it was.
                if (isBlendFilterSelected())
                    chosenBlend = chosenType;
                // A new filter instance is built on every tap, including a repeated tap on the
                // same row entry.
                listener.onGpuImageFilterChosenListener(createFilter(context, chosenType, TEXTURES[0]));
            }
        });
        return list;
    }

    public static HorizontalListView setTexturesList(final Context context,
                                                     final OnGpuImageTextureChosenListener listener,
                                                     HorizontalListView list) {
        // The layout id 0 is never inflated, because getView below builds each item itself.
        list.setAdapter(new ArrayAdapter<Integer>(context, 0, TEXTURES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new ImageView is built for each item; convertView is ignored.
                ImageView texture = new ImageView(context);
                texture.setImageResource(getItem(position));
                return texture;
            }
        });
        list.setOnItemClickListener(new HorizontalListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // For example, position 1 while chosenBlend is OVERLAY gives an overlay blend over
                // TEXTURES[1].
                listener.onGpuImageTextureChosenListener(createFilter(context, chosenBlend, TEXTURES[position]));
            }
        });
        return list;
    }

    public static int getFilterTypeAdjustOrTexture() {
        // Returns 1, 2 or 3, the panel code of the last tapped filter.
        return chosenType.panel;
    }

    public static boolean isBlendFilterSelected() {
        return chosenType.panel == 3;
    }

    private static GPUImageFilter createFilter(Context context, FilterType type, int texture) {
        // Assigned only in the two blend cases; every plain case returns early.
        GPUImageTwoInputFilter blend;
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case OVERLAY:
                blend = new GPUImageOverlayBlendFilter();
                break;
            // Reached only by MULTIPLY, the one constant left.
            default:
                blend = new GPUImageMultiplyBlendFilter();
        }
        // The texture resource is decoded again each time a blend is built.
        blend.setBitmap(BitmapFactory.decodeResource(context.getResources(), texture));
        return blend;
    }

    /**
     * Maps the seekbar's 0..100 to an adjustable filter's strength, from no change at 0. Other
     * filters are left as they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // Any filter other than contrast or brightness is left unchanged.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 1.0f, 4.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, 0.0f, 1.0f));
            }
        }

        private float range(int percentage, float start, float end) {
            // A linear map. At 50 this gives contrast 1 + 3 × 0.5 = 2.5 and brightness 0.5. At 0
            // it gives 1.0 and 0.0. Values outside 0..100 are not clamped and extrapolate.
            return start + (end - start) * percentage / 100.0f;
        }
    }
}
