/*
 * An editor layer that keeps a logo's SVG source as text and derives everything else from it.
 * AndroidSVG parses the text, and renderSvg draws the picture into a bitmap whose width is the
 * intrinsic width plus widthOffset, with the height scaled in proportion. parseColors scans the
 * text for fill colours, and refreshPalette turns them into buttons and slider entries in
 * LogoMakerActivity's static views. recolor rewrites one colour in the text, re-parses and redraws
 * at the same size. The bitmap acts as a cache: draw renders it whenever it is null, so
 * setWidthOffset and the non-rendering clone only need to clear or skip it.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An SVG logo placed in the editor.
 */

public class SvgLogo extends BaseLayer {
    /**
     * HashSet order is undefined, so the palette order, the slider order and which colour is
     * picked first all follow its iteration.
     */
    HashSet<String> colors;
    /**
     * The first match of a colour stores 0 and each further match adds 1, so values are one below
     * the match count; only their relative order matters in dominantColor.
     */
    HashMap<String, Integer> colorCounts;
    private SVG svg = null;
    /**
     * Pixels added to the intrinsic width, negative to shrink; the resulting width and height must
     * stay above zero.
     */
    private float widthOffset = 0;
    /**
     * Empty means no colour chosen yet; refreshPalette then selects the first colour it iterates.
     */
    public String selectedColor = "";
    /**
     * Kept from the last renderSvg or setTargetWidth so that redraw repaints at the same size.
     */
    public int bitmapWidth = 0;
    public int bitmapHeight = 0;
    public int z = 0;
    public int styleId = 1;

    Context context;

    private String svgSource;

    /**
     * Copy constructor, basically just a copy of the normal constructor
     *
     * @param o      original object
     * @param c      context
     */
    public SvgLogo(SvgLogo o, Context c) {
        context = c;
        position.x = o.position.x;
        position.y = o.position.y;
        rotation = o.rotation;
        z = o.z;
        styleId = o.styleId;
        svgSource = o.svgSource;
        widthOffset = o.widthOffset;
        // The source is re-parsed instead of sharing the other SVG object; selectedColor is not
        // copied, so the palette selects afresh.
        svg = parseSvg(svgSource);

        renderSvg();

        // type 3 marks an SVG logo
        type = 3;
        refreshPalette();
    }

    /**
     * Clone constructor that neither renders nor refreshes the palette
     *
     * @param o      original object
     * @param c      context
     * @param resize unused
     */
    public SvgLogo(SvgLogo o, Context c, boolean resize) {
        context = c;
        position.x = o.position.x;
        position.y = o.position.y;
        rotation = o.rotation;
        z = o.z;
        styleId = o.styleId;
        svgSource = o.svgSource;
        widthOffset = o.widthOffset;

        // svg stays null and no bitmap is made here; if bitmap is null at the first draw,
        // renderSvg parses the source and renders it then.
        type = 3;
    }

    /**
     * Constructor
     *
     * @param svg         svg source data
     * @param tWidth      offset added to the intrinsic svg width
     * @param x           the x coordinate
     * @param y           the y coordinate
     * @param z           the z value
     * @param styleId     style id
     * @param ctx         context
     */
    public SvgLogo(String svg, float tWidth, int x, int y, int z, int styleId, Context ctx) {
        context = ctx;

        position.x = x;
        position.y = y;
        this.z = z;
        this.styleId = styleId;
        svgSource = svg;

        // tWidth is used directly as the offset: a 200-pixel-wide SVG with tWidth 50 gives a
        // 250-pixel bitmap.
        widthOffset = tWidth;
        this.svg = parseSvg(svgSource);
        renderSvg();
        type = 3;
        refreshPalette();
    }

    /**
     * Constructor
     *
     * @param data        svg source
     * @param tWidth      target width for the logo
     * @param x           x coordinate
     * @param y           y coordinate
     * @param z           the z value
     * @param styleId     style id
     * @param ctx         context
     * @param tFrag       unused
     */
    public SvgLogo(String data, float tWidth, int x, int y, int z, int styleId, Context ctx, String tFrag) {
        context = ctx;
        position.x = x;
        position.y = y;
        this.z = z;
        this.styleId = styleId;
        svgSource = data;
        svg = parseSvg(svgSource);
        // The offset is chosen so the bitmap width equals tWidth: a 200 by 100 SVG with tWidth 578
        // gets offset 378 and a 578 by 289 bitmap (100 + 378*100/200).
        widthOffset = tWidth - svg.renderToPicture().getWidth();

        renderSvg();
        type = 3;
        refreshPalette();
    }

    /**
     * Parses SVG text; text that is not valid SVG throws a RuntimeException.
     */
    private static SVG parseSvg(String source) {
        try {
            return SVG.getFromString(source);
        } catch (SVGParseException e) {
            // Wrapped as unchecked so the constructors need no throws clause; SvgLoader's catch of
            // Exception handles it.
            throw new RuntimeException("SVG parse error", e);
        }
    }

    @Override
    public void setX(int x) {
        position.x = x;
    }

    @Override
    public void draw(Canvas c) {
        // Lazy render for clones made without rendering and after setWidthOffset.
        if (bitmap == null) {
            renderSvg();

        }

        super.draw(c);
    }

    public void recolor(String from, int to) {
        // State is saved before the change so that undo returns to the old colour.
        LogoMakerActivity.editor.pushState();
        // replace the color with the new one as "#RRGGBB"
        String string = String.format("#%06X", (0xFFFFFF & to));

        // Replaces every literal, case-sensitive occurrence of from; "#%06X" drops the alpha byte,
        // so 0xFF12AB34 becomes "#12AB34".
        svgSource = svgSource.replace(from, string);
        svg = parseSvg(svgSource);
        // The new colour becomes the selected one so the rebuilt palette borders it.
        selectedColor = string;

        refreshPalette();
        // redraw keeps bitmapWidth and bitmapHeight, so recolouring never changes the size.
        redraw();

        LogoMakerActivity.editor.invalidate();
    }

    @Override
    public void setScale(float f) {
        // A scale is accepted only if both scaled sides are at least three times minSize and the
        // scaled width stays under 1.2 screen widths; otherwise it is ignored. Width 300 with f =
        // 2 on a 480-pixel screen gives 600 >= 576 and is ignored.
        if (getWidth() * f >= minSize * 3 && getHeight() * f >= minSize * 3 && getWidth() * f < LogoMakerActivity.screenWidth * 1.2) {
            scale = f;
        }
    }

    @Override
    public void setY(int y) {
        position.y = y;
    }

    public void setTargetWidth(float tWidth) {
        // Re-parses from the source, then derives the offset from the target width the same way
        // the eight-argument constructor does.
        svg = parseSvg(svgSource);

        PictureDrawable theSvg = new PictureDrawable(svg.renderToPicture());

        widthOffset = tWidth - theSvg.getIntrinsicWidth();
        bitmapWidth = (int) (theSvg.getIntrinsicWidth() + widthOffset);
        bitmapHeight = (int) (theSvg.getIntrinsicHeight() + widthOffset * theSvg.getIntrinsicHeight() / theSvg.getIntrinsicWidth());

        if (bitmap != null) {
            bitmap.recycle();
        }

        Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawPicture(theSvg.getPicture(), new Rect(0, 0, bitmapWidth, bitmapHeight));

        bitmap = b;
    }

    public void setWidthOffset(int wo) {
        widthOffset = wo;
        // Only the reference is dropped; the next draw renders at the new offset.
        bitmap = null;
    }

    // scales a value given for a 540px reference screen to the current screen
    float scaleForScreen(float val) {
        // Unlike SvgLoader's version the result stays a float: on a 1920-pixel-tall screen, val 30
        // gives about 106.67.
        return Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * val / 540.0F;
    }

    @Override
    public int getX() {
        return position.x;
    }

    @Override
    public int getY() {
        return position.y;
    }

    @Override
    public void refreshPalette() {
        // Rebuilds colors and colorCounts from the current source before any view is made.
        parseColors();

        // The palette container is shared by every logo, so a refresh replaces whatever another
        // logo put there.
        LogoMakerActivity.svgColorsLayout.removeAllViews();
        int i = 0;

        // add views for each color
        for (String color : colors) {

            Button colorView = new Button(context);

            // check if we already selected a color in this object
            if (!selectedColor.equals("") && !selectedColor.equals(color)) {
                // not selected, add the color regular style to the view
                colorView.setBackgroundColor(Color.parseColor(color));
            } else {
                // Reached when nothing is selected yet or this is the selected colour. With "",
                // the first iterated colour becomes selected and later colours then differ from it
                // and get plain backgrounds. If selectedColor is not in the set, no button is
                // bordered.
                selectedColor = color;

                // if it is the active color just add a border to the view to signalize that it is currently selected for replace
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor(color));
                gd.setCornerRadius(10);
                gd.setStroke(5, Color.BLACK);

                colorView.setBackgroundDrawable(gd);

                LogoMakerActivity.colorPickerView.setColor(Color.parseColor(color), false);
            }

            // scale dimensions
            colorView.setWidth((int) scaleForScreen(30));
            colorView.setHeight((int) scaleForScreen(30));
            // set border height, width and margin
            int borderWidth = (int) scaleForScreen(30);
            int borderHeight = (int) scaleForScreen(30);


            // set layout params to view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(borderWidth, borderHeight);
            params.setMargins(0, 0, 10, 0);
            colorView.setLayoutParams(params);


            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, color + " ", Toast.LENGTH_SHORT).show();

                    // Clicking makes this colour current and rebuilds the whole palette so the
                    // border moves to it.
                    selectedColor = color;
                    LogoMakerActivity.colorPickerView.setColor(Color.parseColor(color), false);
                    refreshPalette();
                }
            });

            LogoMakerActivity.svgColorsLayout.addView(colorView);
        }


        // toggle svg tab
        if (isSelected()) {
            // Panels, seek bars and the pager are switched only when this layer is the selected
            // one.
            LogoMakerActivity.svgColorsLayout.setVisibility(View.VISIBLE);
            LogoMakerActivity.bottomColorLayout.setVisibility(View.VISIBLE);

            LogoMakerActivity.colorPanelLayout.setVisibility(View.VISIBLE);
            LogoMakerActivity.resizePanelLayout.setVisibility(View.GONE);
            LogoMakerActivity.textPanelLayout.setVisibility(View.GONE);

            // update the seekbars and the offset
            LogoMakerActivity.resizeSeekBar.setProgress(this.getWidth() - LogoMakerActivity.minSize);
            // The resize bar above is set to width minus minSize, and the rotation is truncated to
            // whole degrees for this bar.
            LogoMakerActivity.rotateSeekBar.setProgress((int)this.getRotation());


            if (LogoMakerActivity.viewPager.getCurrentItem() != 0) {
                LogoMakerActivity.viewPager.setCurrentItem(0);
            }
        }

        // update the slider as well
        String[] materialColors = context.getResources().getStringArray(R.array.material_colors_string);
        // Logo colours come first, then material colours: with 3 logo colours and 19 material ones
        // the slider gets 22 entries, indices 0–2 from the logo and 3–21 from the material array.
        int[] sliderColors = new int[materialColors.length + colors.size()];

        // loop iterator
        i = 0;

        Iterator it = colors.iterator();
        int loopIt = 0;

        // add themed colors
        while (it.hasNext()) {
            String color = (String) it.next();
            sliderColors[loopIt] = Color.parseColor(color);

            loopIt++;
        }

        // add material colors
        for (loopIt = colors.size(); loopIt < sliderColors.length; loopIt++) {
            // i walks the material array from 0 while loopIt walks the remaining slider slots.
            sliderColors[loopIt] = Color.parseColor(materialColors[i]);


            i++;
        }

        // The slider may not exist yet, in which case only the palette is updated.
        if (LogoMakerActivity.colorSlider != null) {
            LogoMakerActivity.colorSlider.setColors(sliderColors);
            LogoMakerActivity.colorSlider.setBarHeight(10);
            LogoMakerActivity.colorSlider.setThumbHeight(40);
        }

    }

    public void renderSvg() {
        // svg is null after the non-rendering clone constructor.
        if (svg == null) {
            svg = parseSvg(svgSource);
        }

        PictureDrawable theSvg = new PictureDrawable(svg.renderToPicture());

        bitmapWidth = (int) (theSvg.getIntrinsicWidth() + widthOffset);
        // Height grows by the same proportion as the width, computed in float and then truncated.
        bitmapHeight = (int) (theSvg.getIntrinsicHeight() + widthOffset * theSvg.getIntrinsicHeight() / theSvg.getIntrinsicWidth());

        if (bitmap != null) {
            // The old bitmap is recycled before the replacement is stored, so nothing may keep
            // drawing the old reference.
            bitmap.recycle();
        }

        // createBitmap throws if either dimension is not positive, so widthOffset must keep both
        // above zero.
        Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The picture is scaled into the rectangle, which is what resizes the logo.
        c.drawPicture(theSvg.getPicture(), new Rect(0, 0, bitmapWidth, bitmapHeight));

        bitmap = b;
    }

    public void redraw() {
        if (bitmap != null) {
            bitmap.recycle();
        }

        // Needs a prior renderSvg or setTargetWidth for its dimensions and a non-null svg.
        Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawPicture(svg.renderToPicture(), new Rect(0, 0, bitmapWidth, bitmapHeight));

        bitmap = b;
    }

    public float getWidthOffset() {
        return widthOffset;
    }

    public int getZ() {
        return z;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getSvgSource() {
        return svgSource;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void parseColors() {
        Pattern p;
        Matcher m;

        colors = new HashSet<String>();
        colorCounts = new HashMap<String, Integer>();

        // Captures lazily up to the next space on the same line, since . does not match a newline;
        // fill="#FF0000" stroke yields "#FF0000" with its quotes.
        p = Pattern.compile(Pattern.quote("fill=") + "(.*?)" + Pattern.quote(" "));
        m = p.matcher(svgSource);

        while (m.find()) {
            // strip quotes and other non-word characters
            String cl = m.group(1).replaceAll("[\\W]|_", "");
            if (LogoMakerActivity.isValidHexColor("#" + cl)) {
                colors.add("#" + cl);

                if (colorCounts.containsKey("#" + cl)) {
                    int count = colorCounts.get("#" + cl);
                    // update the count
                    colorCounts.put("#" + cl, (count + 1));
                } else {
                    colorCounts.put("#" + cl, 0);
                }
            }
        }

        // Matches style syntax: fill:#00ff00; yields 00ff00.
        p = Pattern.compile(Pattern.quote("fill:#") + "(.*?)" + Pattern.quote(";"));
        m = p.matcher(svgSource);


        while (m.find()) {
            // strip quotes and other non-word characters
            String cl = m.group(1).replaceAll("[\\W]|_", "");
            if (LogoMakerActivity.isValidHexColor("#" + cl)) {
                colors.add("#" + cl);

                if (colorCounts.containsKey("#" + cl)) {
                    int count = colorCounts.get("#" + cl);
                    // update the count
                    colorCounts.put("#" + cl, (count + 1));
                } else {
                    colorCounts.put("#" + cl, 0);
                }
            }
        }

        // Captures up to the next double quote and keeps the first six characters, so
        // fill:#00ff00;stroke:#000" also yields 00ff00, and a style fill reached by both patterns
        // is counted twice.
        p = Pattern.compile(Pattern.quote("fill:#") + "(.*?)" + Pattern.quote("\""));
        m = p.matcher(svgSource);

        while (m.find()) {
            // keep the six hex digits
            String cl = m.group(1).substring(0, Math.min(6, m.group(1).length()));
            if (LogoMakerActivity.isValidHexColor("#" + cl)) {
                colors.add("#" + cl);
                if (colorCounts.containsKey("#" + cl)) {
                    int count = colorCounts.get("#" + cl);
                    // update the count
                    colorCounts.put("#" + cl, (count + 1));
                } else {
                    colorCounts.put("#" + cl, 0);
                }
            }
        }
    }

    public String dominantColor() {
        try {
            Map.Entry<String, Integer> maxEntry = null;

            for (Map.Entry<String, Integer> entry : colorCounts.entrySet())
            {
                // Strict > keeps the first of equal counts in map order; a colour that parses to
                // white is never chosen.
                if ((maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0) &&
                        Color.parseColor(entry.getKey()) != Color.WHITE)
                {
                    maxEntry = entry;
                }
            }

            if(maxEntry != null) {
                return maxEntry.getKey();
            } else {
                // Fallback when there are no fill colours, or only white ones.
                return "#444444";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An entry that Color.parseColor cannot read throws, and the same fallback is
            // returned.
            return "#444444";
        }
    }
}
