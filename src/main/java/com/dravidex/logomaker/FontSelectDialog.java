/*
 * Shows a font picker dialog whose list draws the selected logo text once per font index, so each
 * row previews that font. The dialog owns the bold and italic flags; toggling either checkbox
 * builds a new FontAdapter with both current flags and swaps it into the list. Row clicks go
 * straight to the listener the caller passes in, and the caller can read the final style back
 * through isBold and isItalic.
 */
package com.dravidex.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class FontSelectDialog extends Dialog {
	private FontAdapter adapter = null;
	private Activity activity = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private int textSize = 20;
	private int minHeight = 70;
	
	private boolean bold = false;
	private boolean italic = false;
	
	private CompoundButton.OnCheckedChangeListener boldListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Redraw the list when the bold option changes
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The new adapter reads both fields, so bold must be stored before it is built;
			// replacing the adapter makes every row recreate its typeface.
			bold = isChecked;
			adapter.setBold(isChecked);
			ListView list = (ListView)findViewById(R.id.imageList);
			adapter = new FontAdapter(activity, textSize, minHeight, bold, italic);
			list.setAdapter(adapter);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener italicListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Redraw the list when the italic option changes
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			italic = isChecked;
			adapter.setItalic(isChecked);
			ListView list = (ListView)findViewById(R.id.imageList);
			adapter = new FontAdapter(activity, textSize, minHeight, bold, italic);
			list.setAdapter(adapter);			
		}
	};
	
	/**
	 * Only stores settings; the list is built in onCreate, and minHeight keeps its default of 70.
	 */
	public FontSelectDialog(Activity activity, AdapterView.OnItemClickListener itemClickListener, int textSize, boolean bold, boolean italic) {
		super(activity);
		this.activity = activity;
		this.itemClickListener = itemClickListener;

		this.textSize = textSize;
		this.bold = bold;
		this.italic = italic;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fontselect);

		ListView list = (ListView)findViewById(R.id.imageList);
		adapter = new FontAdapter(activity, textSize, minHeight, bold, italic);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		// List position and font index are the same number, so this scrolls to the row of the font
		// in use.
		list.setSelection(LogoEditor.getCurrentFont());

		CheckBox boldCheck = (CheckBox)findViewById(R.id.bold);
		boldCheck.setChecked(bold);
		boldCheck.setOnCheckedChangeListener(boldListener);
		
		// The listener is attached before setChecked, so if this call changes the box's state,
		// italicListener runs and rebuilds the adapter once.
		CheckBox italicCheck = (CheckBox)findViewById(R.id.italic);
		italicCheck.setOnCheckedChangeListener(italicListener);
		italicCheck.setChecked(italic);
		
		super.setTitle(R.string.select_font);
	}
	
	public static class FontAdapter extends BaseAdapter {
		/**
		 * Static, so it is shared by all adapters and replaced each time one is constructed.
		 */
		private static LayoutInflater inflater=null;
		private int textSize = 20;
		private Activity activity = null;
		private boolean bold = false;
		private boolean italic = false;
		private int minHeight = 20;
		
		public void setBold(boolean bold) {
			this.bold = bold;
		}
		
		public void setItalic(boolean italic) {
			this.italic = italic;
		}
		
		public FontAdapter(Activity a, int textSize, int minHeight, boolean bold, boolean italic) {
	        activity = a; 
	        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 	         
	        this.textSize = textSize;
	        this.bold = bold;
	        this.italic = italic;
	        this.minHeight = minHeight;
	    }		
		
		@Override
		public int getCount() {
			// Rows are fixed at 48, and each position 0 to 47 is passed as a font index to
			// TextElement.createTypeface.
			return 48;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = inflater.inflate(R.layout.fontselectrow, null);	 
	        ViewHolder holder = new ViewHolder();
			holder.text = (TextView)vi.findViewById(R.id.rowText);
			// Builds the typeface from the adapter's own flags, so a style change only shows once
			// a new adapter is set.
			holder.text.setTypeface(TextElement.createTypeface(position, bold, italic));
			holder.text.setTextSize(textSize);
			holder.text.setMinHeight(minHeight);
			// The editor's selected element must be a TextElement, or this cast throws.
			TextElement element = (TextElement) LogoMakerActivity.editor.getSelected();
			holder.text.setText(element.getText());
			// The row of the current font gets a fixed size of 20, whatever textSize is, and a
			// highlight background.
			if(LogoEditor.getCurrentFont()==(position)) {
				holder.text.setTextSize(20);
				holder.text.setBackgroundColor(Color.parseColor("#89C3EF"));
			}	
			return vi;
		}

		public static class ViewHolder {
			public TextView text;
		}
	}
}
