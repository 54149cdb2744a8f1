/*
 * Holds a logo's page settings and its ordered layers. The second constructor builds a separate
 * copy by cloning each layer through that layer's own copy constructor, then copying the scalar
 * settings.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.graphics.Color;

import java.util.Vector;

public class Document {
	public int spacing = 20;
	public int color = Color.BLACK;
	public boolean visible = true;
	public int width = LogoMakerActivity.screenWidth;
	public int height = LogoMakerActivity.editorHeight;
	public Vector<BaseLayer> layers = new Vector<BaseLayer>();
	
	public Document() {
	}
	
	//make a copy of the document
	public Document(Document prev, Context context) {
		
		Vector<BaseLayer> newLayers = new Vector<BaseLayer>();
		
		for(int i=0; i<prev.layers.size(); i++){
			
			// Only layers of type 2 (TextElement) and type 3 (SvgLogo) are cloned; a layer of any
			// other type is not carried into the copy.
			if (prev.layers.get(i).type == 2) {
				newLayers.add(new TextElement((TextElement)prev.layers.get(i), context, true));
			} else if (prev.layers.get(i).type == 3) {
				newLayers.add(new SvgLogo((SvgLogo)prev.layers.get(i), context, true));
			}
		}
		
		layers.clear();
		layers.addAll(newLayers);
		spacing = prev.spacing;
		color = prev.color;
		visible = prev.visible;
		width = prev.width;
		height = prev.height;
		
	}
	
	
}
