/*
 * A canvas layer that renders a text string into a cached bitmap, drawn straight, along an arc or
 * along a wave. Each property setter sets bitmap to null, and draw rebuilds it on the next frame
 * through rebuildBitmap. rebuildBitmap measures the text with the shared paint field, sizes the
 * bitmap and draws into it. Typefaces come from an index into getFontNames, mapped to a system
 * family or looked up in LogoMakerActivity.fontManager. addToolbarButtons and the font-dialog
 * callback read and write static views and the editor held by LogoMakerActivity.
 */
package com.dravidex.logomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

public class TextElement extends BaseLayer {
	/**
	 * Font size in pixels; in straight mode it is also the baseline step between lines.
	 */
	private int textSize = 100;
	private int textWidth = 0;
	private int textColor = 0xff000000;
	/**
	 * Index into getFontNames; 0 to 2 select the system monospace, sans-serif and serif families.
	 */
	private int fontIndex = 0;
	private boolean bold = false;
	private boolean italic = false;
	private String text;
	Context context;
	/**
	 * Created by the font button's click handler and read by itemClickListener, which therefore
	 * must not fire before that click.
	 */
	private FontSelectDialog fontPicker=null;
	/**
	 * Extra pixels after each character; a non-zero value makes drawText place letters one by one.
	 */
	private int letterSpacing = 0;
	/**
	 * Arc setting: the sign picks an upward or downward bulge and the magnitude the depth. It has
	 * no effect while curveY is non-zero.
	 */
	private int curveX=0;
	/**
	 * Wave setting: the sign picks which end starts high and the magnitude the amplitude.
	 */
	private int curveY=0;


	/**
	 * Toolbar buttons are added only if the element is already selected.
	 */
	public TextElement(int x, int y, int size, int color, int font, String text, boolean bold, boolean italic,int letterSpacing, int curveX, int curveY, Context context) {

		// The bitmap is built immediately, so getWidth is non-zero right after construction.
		this.context=context;
		position.x = x;
		position.y = y;
		this.text = text;
		textSize = size;
		textColor = color;
		fontIndex = font;
		this.bold = bold;
		this.italic = italic;
		this.letterSpacing = letterSpacing;
		this.curveX=curveX;
		this.curveY=curveY;
		rebuildBitmap();
		type = 2;
		if (isSelected()) {
			addToolbarButtons();
		}
	}


	@Override
	public void setX(int x) {
		position.x = x;

	}

	@Override
	public int getX() {
		return position.x;
	}

	@Override
	public void setY(int y) {
		position.y = y;

	}

	@Override
	public int getY() {
		return position.y;
	}

	@Override
	public void draw(Canvas canvas) {
		// A setter may have discarded the bitmap; rebuilding here keeps the cached image current
		// before BaseLayer draws it.
		if (bitmap==null) {
			rebuildBitmap();	
		}
		super.draw(canvas);
	}


	/**
	 * Shared by rebuildBitmap; fitTextSize measures with its own Paint, so this one is left
	 * untouched.
	 */
	Paint paint = new Paint();


	/**
	 * Copies the text properties and rotation but builds no bitmap and adds no toolbar buttons.
	 * getWidth returns 0 until the first draw builds the bitmap.
	 */
	public TextElement(TextElement t, Context context,boolean resetAlpha) {

		this.context=context;
		position.x = t.position.x;
		position.y = t.position.y;
		rotation = t.rotation;
		text = t.text;
		textSize = t.textSize;
		textColor = t.textColor;
		fontIndex = t.fontIndex;
		bold = t.bold;
		italic = t.italic;
		this.letterSpacing = t.letterSpacing;
		curveX=t.curveX;
		curveY=t.curveY;
		type = 2;
	
	}

	/**
	 * Same copy, but builds the bitmap and installs toolbar buttons whether or not the copy is
	 * selected.
	 */
	public TextElement(TextElement t, Context context) {

		this.context=context;
		position.x = t.position.x;
		position.y = t.position.y;
		rotation = t.rotation;
		text = t.text;
		textSize = t.textSize;
		textColor = t.textColor;
		fontIndex = t.fontIndex;
		bold = t.bold;
		italic = t.italic;
		this.letterSpacing = t.letterSpacing;
		curveX=t.curveX;
		curveY=t.curveY;
		rebuildBitmap();
		type = 2;
		addToolbarButtons();
	}

	/**
	 * Returns a new array on each call. A font index is a position in this 48-entry list, so
	 * reordering it changes which font a stored index selects, and an index of 48 or more throws
	 * in the typeface lookups.
	 */
	public static String[] getFontNames() {
		return new String[]{"Monospace", "Sans", "Serif", "OpenSans", "Quicksand", "AlexBrush", "GoodDog", "Pacifico", "Aller", "Roboto", "GreatVibes", "Chunkfive", "Raleway", "Lobster", "Amatic", "Lato","Ostrich","Allura","League Gothic","Kaushan Script","Oswald","Caviar Dreams","Windsong","Titillium","Grand Hotel","Sofia","Bebas","Exo","Walkway","Colaborate","FFF Tusj","Learning Curve","BlackJack","Lobster Two","CAC Champagne","Sansation","Seaside Resort","Dancing Script OT","Montserrat","Junction","Blackout Midnight","Blackout Sunrise","Blackout Two AM","Knewave","Knewave Outline","LeagueSpartan","Orbitron","BOYCOTT"};
	}

	/**
	 * Style is BOLD, ITALIC or BOLD_ITALIC from the two flags, or NORMAL when neither is set.
	 * Indices 0 to 2 derive a styled system typeface, and every other index is looked up by name
	 * in fontManager.
	 */
	public static Typeface createTypeface(int fontIndex, boolean bold, boolean italic) {
		Typeface tf = Typeface.DEFAULT;
		int style = Typeface.NORMAL;
		if (bold && !italic) style = Typeface.BOLD;
		if (italic && !bold) style = Typeface.ITALIC;
		if (italic && bold) style = Typeface.BOLD_ITALIC;
		switch (fontIndex) {

		case 0:
			tf = Typeface.MONOSPACE;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;
		case 1:
			tf = Typeface.SANS_SERIF;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;
		case 2:
			tf = Typeface.SERIF;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;



		}
		return LogoMakerActivity.fontManager.getTypeface(getFontNames()[fontIndex], style);
	}

	

	/**
	 * When drawing on a path, x and y are the horizontal and vertical offsets along it, as in
	 * Canvas.drawTextOnPath.
	 */
	public static void drawText(Canvas canvas, String text, float x, float y, Paint paint,
			float pad, boolean isStraight, Path path, float width)
	{
		// letters are drawn one by one only for spaced text in a left-to-right locale
		boolean perLetter = true;
		if (isDefaultLocaleRtl() || pad == 0)
		{
			perLetter = false;
			Log.v("Right To LEFT","Right to left");
		}
		if (perLetter)
		{
			for (int i = 0; i<text.length(); i++)
			{
				String l = "" + text.charAt(i);
				if (isStraight) canvas.drawText(l, x, y, paint);
				else canvas.drawTextOnPath(l, path, x, y, paint);
				// Each letter starts after the previous one's measured width plus pad: pad 10
				// after a 40-pixel letter moves x by 50.
				x += pad + paint.measureText(l);
			}
		}
		else
		{
			if (isStraight) canvas.drawText(text, x, y, paint);
			else canvas.drawTextOnPath(text, path, x, y, paint);
		}

	}

	/**
	 * Judges direction from the first character of the locale's name as rendered in the default
	 * display locale.
	 */
	public static boolean isRtlLocale(Locale locale)
	{
		byte directionality = Character.getDirectionality(
				locale.getDisplayName().charAt(0)
				);
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
				directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	public static boolean isDefaultLocaleRtl()
	{
		return isRtlLocale(Locale.getDefault());
	}


	/**
	 * Counts up from size 1 and returns the first size whose width plus letter gaps reaches width.
	 * A width of 0 or less, or an empty text, returns 1.
	 */
	public int fitTextSize(float width) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(getTypeface());
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);
		int newSize = 0;
		do {
			newSize++;
			paint.setTextSize(newSize);
			float textwidth = paint.measureText(text);
			Rect out = new Rect();
			paint.getTextBounds(text, 0, text.length(), out);
			// Ink wider than the advance counts its overflow twice: advance 90 and bounds 100 give
			// 110.
			if (out.width() > textwidth) textwidth = out.width() - textwidth + out.width();
			// Gaps count once per adjacent pair: 5 letters at spacing 10 add 40.
			if (text.length() == 0 || (int) (textwidth + letterSpacing * (text.length() - 1)) >= width) {
				break;
			}
		} while(true);
		return newSize;

	}

	/**
	 * This and the setters below only discard the bitmap for the next draw to rebuild; unlike
	 * setText and setTextColor, they do not call pushState.
	 */
	public void setLetterSpacing(int value) {
		letterSpacing = value;
		bitmap = null;
	}

	/**
	 * Scales a size meant for a 540-pixel long screen side: on a 1920-pixel long side, 30 becomes
	 * about 106.7.
	 */
	float scaleToScreen(float sizeval)
	{
		return (Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels)) * sizeval / 540;
	}

	public void setCurveX(int value) {
		curveX = value;
		bitmap = null;
	}




	public void setCurveY(int value) {
		curveY = value;
		bitmap = null;
	}

	public void setTextSize(int value) {
		textSize = value;
		bitmap = null;

	}

	public void setBold(boolean b) {
		bold = b;
		bitmap = null;
	}

	public void setItalic(boolean b) {
		italic = b;
		bitmap = null;
	}

	public void setFontIndex(int fontIndex) {
		this.fontIndex = fontIndex;
		bitmap = null;
	}



	/**
	 * Handles a pick in the font dialog, taking the list position as the font index. Only a
	 * selected element receives the new font and style, after pushState; the editor's default
	 * font, bold and italic are updated either way.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        	fontPicker.dismiss();
        	if (isSelected()) {
        		LogoMakerActivity.editor.pushState();
        		setFontIndex(position);
        		setBold(fontPicker.isBold());
        		setItalic(fontPicker.isItalic());
        	}
        	LogoMakerActivity.editor.setCurrentFont(position);
        	LogoMakerActivity.editor.setDefaultBold(fontPicker.isBold());
        	LogoMakerActivity.editor.setDefaultItalic(fontPicker.isItalic());
        	// Rebuilds at once rather than waiting for draw, so the new size is in place before
        	// invalidate redraws.
        	rebuildBitmap();
        	LogoMakerActivity.editor.invalidate();
        }
    };
	

	/**
	 * Replaces whatever svgColorsLayout held with one swatch in the text colour and points
	 * changeFontButton at this element. Only when the element is selected does it show the text
	 * panels and copy its values into the shared seek bars.
	 */
	@Override
	public void addToolbarButtons() {
		

		LogoMakerActivity.svgColorsLayout.removeAllViews();
		Button colorbutton = new Button(context);
		GradientDrawable ovalDrawable = new GradientDrawable();
		ovalDrawable.setColor(getTextColor()); // Solid color
		ovalDrawable.setCornerRadius(10); // Set corner radius
		ovalDrawable.setStroke(5, Color.BLACK);
		colorbutton.setBackgroundDrawable(ovalDrawable);
		colorbutton.setWidth((int)scaleToScreen(30));
		colorbutton.setHeight((int)scaleToScreen(30));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)scaleToScreen(30), (int)scaleToScreen(30));
		lp.setMargins(0, 0, 10, 0);
		colorbutton.setLayoutParams(lp);
		colorbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoMakerActivity.colorPickerView.setColor(getTextColor(),false);
				LogoMakerActivity.bottomColorLayout.setVisibility(View.VISIBLE);
				LogoMakerActivity.colorPanelLayout.setVisibility(View.VISIBLE);
				LogoMakerActivity.resizePanelLayout.setVisibility(View.GONE);
			}
		});
		LogoMakerActivity.svgColorsLayout.addView(colorbutton);


		LogoMakerActivity.changeFontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoMakerActivity.editor.setCurrentFont(fontIndex);
				// A new dialog is made on each click, seeded with the current size and style; the
				// cast requires context to be an Activity.
				fontPicker=new FontSelectDialog((Activity)context, itemClickListener,textSize,bold,italic);
				fontPicker.show();
			}
		});
		
		if(isSelected())
		{
			LogoMakerActivity.svgColorsLayout.setVisibility(View.VISIBLE);
			LogoMakerActivity.bottomColorLayout.setVisibility(View.VISIBLE);
			LogoMakerActivity.textPanelLayout.setVisibility(View.VISIBLE);
			LogoMakerActivity.resizePanelLayout.setVisibility(View.GONE);
			LogoMakerActivity.colorPanelLayout.setVisibility(View.INVISIBLE);
			// The seek bars hold offset values. Resize progress is width minus minSize, curve
			// progress is curveX + 100 (so curveX -100 shows as 0), and wave progress is curveY +
			// 25.
			LogoMakerActivity.resizeSeekBar.setProgress((int) (this.getWidth())-LogoMakerActivity.minSize);
			LogoMakerActivity.rotateSeekBar.setProgress((int) (getRotation()));
			LogoMakerActivity.letterSpacingSeekBar.setProgress(this.getLetterSpacing());
			LogoMakerActivity.curvedHeightSeekBar.setProgress(this.getCurveX()+100);
			LogoMakerActivity.waveSeekBar.setProgress(this.getCurveY()+25);
			LogoMakerActivity.colorPickerView.setColor(this.getTextColor(),false);

			if (LogoMakerActivity.viewPager.getCurrentItem() != 1) LogoMakerActivity.viewPager.setCurrentItem(1);
		}

	}

	/**
	 * Rebuilds the bitmap from the current properties. Width starts as the widest line's advance
	 * and grows for ink overflow, by 5% for bold, italic or font index 19, and for letter gaps;
	 * the curve settings then choose the path and bitmap size. The previous bitmap is recycled, so
	 * nothing may keep using it.
	 */
	public void rebuildBitmap() {
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(getTypeface());
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);
		String[] lines = text.split("\n");
		textWidth = 0;
		for (String line : lines) {
			int lineWidth = (int) paint.measureText(line);
			if (lineWidth > textWidth) textWidth = lineWidth;
		}
		// At least 1, so createBitmap never receives a zero width in straight mode.
		if (textWidth < 1) textWidth = 1;
		if (bitmap != null) {
			bitmap.recycle();
		}

		Rect out = new Rect();
		paint.getTextBounds(text, 0, text.length(), out);
		int startposition=0;
		// Ink wider than the advance shifts drawing right by the overflow and adds twice the
		// overflow to the width: advance 200 and ink 220 give start 20 and width 240.
		if (out.width() > textWidth) {
			startposition=out.width() - textWidth;

			textWidth=out.width()+startposition;
		}


		if(isItalic() || isBold() || fontIndex==19)
		{
			textWidth=textWidth*105/100;
		}
		// Gaps are counted over the whole text, newlines included: 5 characters at spacing 10 add
		// 40.
		textWidth += letterSpacing * Math.max(text.length() - 1, 0);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		boolean flipTop=false;
		boolean isStraight=false;
		boolean flipLeft=false;
		// Text is straight only when both settings are zero, and a non-zero curveY takes priority
		// over curveX below.
		int arcDepth=Math.abs(curveX);
		int waveDepth=Math.abs(curveY);
		if(curveX<0)
		{
			flipLeft=true;
		}
		if(curveY<0)
		{
			flipTop=true;
		}
		if(curveX==0 && curveY==0)
		{
			isStraight=true;
		}
		
		Path path=new Path();

		RectF boundsF=new RectF();
		if(curveY!=0)
		{
			// wave: a cubic curve through three control widths
			float curveWidth=textWidth+paint.getFontMetrics().bottom*4;
			float controlwidth=curveWidth/3;
			// The product is divided as an int: depth 10 and height 50 give 20. At depth 25 the
			// result is one text height.
			float controlheight=waveDepth*out.height()/25;
			// curveY below 0 starts the wave at the top and ends it low; otherwise it starts at
			// the text height and ends at 0.
			if(flipTop==true)
			{
				path.moveTo(paint.getFontMetrics().bottom*2,0);
				path.cubicTo(controlwidth,out.height()+controlheight,2*controlwidth,-out.height()-controlheight, 3*controlwidth,out.height()+controlheight);
			}
			else
			{
				path.moveTo(paint.getFontMetrics().bottom*2,out.height());
				path.cubicTo(controlwidth,0-controlheight,2*controlwidth,out.height()+controlheight, 3*controlwidth,0);
			}
			path.computeBounds(boundsF, true);
			// Width is the path bounds plus four descents; height is two text heights plus one
			// descent.
			bitmap=Bitmap.createBitmap((int) (boundsF.width()+paint.getFontMetrics().bottom*4),(int) ((out.height()*(2))+paint.getFontMetrics().bottom),Bitmap.Config.ARGB_8888);
		}
		else if(curveX!=0)
		{
			// arc: half of an oval, bulging up or down
			float width=textWidth-out.height()+paint.getFontMetrics().bottom*4;
			// Arc height grows linearly with depth: width 300 and depth 50 give 100, and axismove is
			// 50.
			float theight=arcDepth*width/150;
			float axismove=theight/2;
			// wrMod is subtracted from the oval's right edge, so a deeper arc ends further left;
			// with theight 0 it equals minus the text height, pushing the edge right by that
			// height.
			float wrMod = (out.height()+theight) / (textWidth+paint.getFontMetrics().bottom) * theight - out.height();
			// Android measures arc angles clockwise from three o'clock. Start 180 with sweep 180
			// traces the top half from left to right, an upward bulge; start -180 with sweep -180
			// traces the bottom half, also from left to right.
			if(flipLeft==true)
			{

				path.addArc(new RectF(out.height(),out.height(), textWidth-wrMod,theight+(out.height()*2)), 180, 180);
			}
			else
			{

				path.addArc(new RectF(out.height(),(-theight/2), textWidth-wrMod,(theight/2)+out.height()), -180, -180);
			}
			path.computeBounds(boundsF, true);
			bitmap=Bitmap.createBitmap((int)(boundsF.width()+(out.height()*2)),(int) ((axismove)+(out.height()+paint.getFontMetrics().bottom*4)),Bitmap.Config.ARGB_8888);
		}
		else
		{
			// Straight mode: one textSize-tall band per line plus one descent.
			bitmap = Bitmap.createBitmap(textWidth, (int) ((textSize * (lines.length))+paint.getFontMetrics().bottom), Bitmap.Config.ARGB_8888);
		}


		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(0, 0, 0, 0);

		double startPos=paint.getFontMetrics().bottom;
		int line = 1;
		// Straight mode draws each line at baseline textSize times its 1-based number, so size 100
		// puts line two at 200. Curved modes lay the full text along the single path, starting one
		// descent in.
		for (String l : lines) {
			if(isStraight==true)
			{
				if(this.getLetterSpacing()==0)
				{
					canvas.drawText(l,startposition , (int) (textSize * line), paint);
				}	
				else
				{
					drawText(canvas,l,startposition,(int) (textSize * line), paint,letterSpacing,isStraight,null, textWidth);
				}
				
			}
			else if(curveY!=0)
			{

				drawText(canvas,text,(float) (startPos),out.height(),paint,this.getLetterSpacing(),isStraight,path, textWidth);
			}
			else
			{
				// Upward arcs sit one descent off the path, downward arcs two.
				float mheight = flipLeft ? paint.getFontMetrics().bottom  : paint.getFontMetrics().bottom*2;


				drawText(canvas,text,(float) (startPos),mheight,paint,this.getLetterSpacing(),isStraight,path, textWidth);
				

			}
			line++;
		}
	}

	public int getLetterSpacing() {
		return letterSpacing;
	}

	public int getCurveX() {
		return curveX;
	}

	public int getCurveY() {
		return curveY;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public String getText() {
		return text;
	}

	@Override
	public void setScale(float s) {
		// Keeps the old scale unless the scaled size is at least minSize both ways, narrower than
		// 1.2 screen widths and shorter than the editor. For example, a 400-pixel-wide bitmap on a
		// 1080-pixel screen accepts only scales below 3.24 by width.
		if (getWidth() * s >= minSize && getHeight() * s >= minSize && (getWidth() * s) < (LogoMakerActivity.screenWidth*1.2) && (getHeight() * s) < (LogoMakerActivity.editorHeight*1)) this.scale = s;
	}

	@Override
	public int getWidth() {
		// 0 while the bitmap is discarded, that is, after any setter until the next draw or
		// rebuild.
		if (bitmap != null) return bitmap.getWidth();
		else return 0;
	}

	public void setText(String t) {
		// pushState runs before the change, so the recorded state holds the old text.
		LogoMakerActivity.editor.pushState();
		text = t;
		bitmap = null;
	}

	public void setTextColor(int color) {
		// pushState runs first, so the recorded state holds the old colour.
		LogoMakerActivity.editor.pushState();
		textColor = color;

	}

	/**
	 * Same mapping as the static createTypeface, applied to this element's fontIndex, bold and
	 * italic.
	 */
	public Typeface getTypeface(){
		int style = Typeface.NORMAL;
		if (bold && !italic) style = Typeface.BOLD;
		if (italic && !bold) style = Typeface.ITALIC;
		if (italic && bold) style = Typeface.BOLD_ITALIC;
		Typeface tf = Typeface.DEFAULT;
		switch(fontIndex){

		case 0:
			tf = Typeface.MONOSPACE;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;
		case 1:
			tf = Typeface.SANS_SERIF;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;
		case 2:
			tf = Typeface.SERIF;
			if (bold && !italic) tf = Typeface.create(tf, Typeface.BOLD);
			if (italic && !bold) tf = Typeface.create(tf, Typeface.ITALIC);
			if (italic && bold) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
			return tf;


		}
		return LogoMakerActivity.fontManager.getTypeface(getFontNames()[fontIndex],style);
	}


	/**
	 * Rebuilds only the colour swatch; it does not rewire the font button or sync the panels as
	 * addToolbarButtons does.
	 */
	public void addColorButton() {

		

		LogoMakerActivity.svgColorsLayout.removeAllViews();
		Button colorbutton = new Button(context);
		GradientDrawable ovalDrawable = new GradientDrawable();
		ovalDrawable.setColor(getTextColor()); 
		ovalDrawable.setCornerRadius(10); // Set corner radius
		ovalDrawable.setStroke(5, Color.BLACK);
		colorbutton.setBackgroundDrawable(ovalDrawable);
		colorbutton.setWidth((int)scaleToScreen(30));
		colorbutton.setHeight((int)scaleToScreen(30));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)scaleToScreen(30), (int)scaleToScreen(30));
		lp.setMargins(0, 0, 10, 0);
		colorbutton.setLayoutParams(lp);
		colorbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoMakerActivity.colorPickerView.setColor(getTextColor(),false);
				LogoMakerActivity.bottomColorLayout.setVisibility(View.VISIBLE);
				LogoMakerActivity.colorPanelLayout.setVisibility(View.VISIBLE);
				LogoMakerActivity.resizePanelLayout.setVisibility(View.GONE);
			}
		});
		LogoMakerActivity.svgColorsLayout.addView(colorbutton);
		
	
		
	}

}
