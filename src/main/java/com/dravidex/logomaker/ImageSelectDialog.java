/*
 * Shows a searchable list of image files taken from a category map, each row with a thumbnail from
 * BitmapLoader and a readable title. onCreate fills the list with filterImages("") and then
 * filters again on every keystroke in the search box, building a new adapter through populateList
 * each time. A click listener must be assigned to itemClickListener before the dialog is created,
 * because it is only attached in onCreate.
 */
package com.dravidex.logomaker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ImageSelectDialog extends Dialog {
	private Context context;
	private ListAdapter adapter;
	LayoutInflater inflater;
	public String[] items;
	private BitmapLoader imageLoader;
	private CharSequence category;

	Map<CharSequence, Vector<String>> imagesByCategory;

	public AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * Replaces items and the adapter together, so a click listener can map a clicked position back
	 * to a file name through items.
	 */
	private void populateList(final String[] imageFileNames) {
		items = imageFileNames;
		adapter = new ArrayAdapter<String>(context, R.layout.image_select_row, imageFileNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				// Rows recycled by the ListView are reused; only a missing row is inflated.
				if (row == null) {
					row = inflater.inflate(R.layout.image_select_row, null);
				}
					
				ImageView icon = (ImageView)row.findViewById(R.id.icon);
				if (icon != null) {
					String imgFileName = imageFileNames[position];
					Bitmap bitmap;

					bitmap = imageLoader.loadImage(category.toString(), imgFileName, 0, context.getAssets());

					if (bitmap != null) {
						icon.setImageBitmap(bitmap);
					}
				
					TextView label = (TextView)row.findViewById(R.id.title);
					if (label != null) {
						// Turns a file name into a title, e.g. "red-star_big.png" becomes "red
						// star big".
						label.setText(imgFileName.replace('-', ' ').replace('_', ' ').replace(".png", "").replace(".jpg", ""));
					}
				}

				return row;
			}
		};
	}

	/**
	 * Returns the matching file names, or null when nothing matches. The search must already be
	 * lower case, because only the file names are lowered. The "--ALL THE FACES--" category merges
	 * every category in two passes: the first counts matches to size the array, the second fills
	 * it, and both stop at 10000 names.
	 */
	private String[] filterImages(String search) {
		String[] imageFileNames = null;
		List<String> filteredFileNames;
		int cnt = 0;
		
		if (category.equals("--ALL THE FACES--")) {
			cnt = 0;
			for (CharSequence cat : imagesByCategory.keySet()) {
				for (String fname : imagesByCategory.get(cat)) {
					if (search.length() == 0 || fname.toLowerCase().contains(search)) {
						cnt++;
					}
					// stop at 10000 images
					if (cnt >= 10000) {break;}
				}
				if (cnt >= 10000) {break;}
			}
			
			if (cnt > 0) {
				imageFileNames = new String[cnt];
				
				cnt = 0;
				for (CharSequence cat : imagesByCategory.keySet()) {
					for (String fname : imagesByCategory.get(cat)) {
						if (search.length() == 0 || fname.toLowerCase().contains(search)) {
							imageFileNames[cnt] = fname;
							cnt++;
						}
						// stop at 10000 images
						if (cnt >= 10000) {break;}
					}
					if (cnt >= 10000) {break;}
				}
			}
		} else {
			// Works on a copy, so removing non-matches leaves the shared map untouched.
			filteredFileNames = (List<String>)imagesByCategory.get(category).clone();
			
			if (search.length() > 0) {
				boolean done = false;
				// The scan restarts after each removal, because removing from a list while a
				// for-each loop iterates it would throw ConcurrentModificationException.
				while (!done) {		
					done = true;
					for (String fname : filteredFileNames) {
						if (!fname.toLowerCase().contains(search)) {
							filteredFileNames.remove(fname);
							done = false;
							break;
						}
					}
				}				
			}
			
			if (filteredFileNames.size() > 0) {
				imageFileNames = new String[filteredFileNames.size()];
				filteredFileNames.toArray(imageFileNames);
			}
		}
		
		return imageFileNames;
	}

	protected ImageSelectDialog(Context context, BitmapLoader imageLoader, CharSequence category,
			Map<CharSequence, Vector<String>> imagesByCategory) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.category = category;
		this.imagesByCategory = imagesByCategory;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageselect);
		setTitle(R.string.image_select_title);

		String[] imageFileNames = filterImages("");
		
		ListView lv = (ListView)findViewById(R.id.imageList);
		
		if (imageFileNames != null) {
			populateList(imageFileNames);
	
			if (lv != null) {
				lv.setAdapter(adapter);
				if (itemClickListener != null) {
					lv.setOnItemClickListener(itemClickListener);
				}
			}
		}
		 
		EditText txt = (EditText)findViewById(R.id.searchText);
		txt.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, 
                int before, int count) {
		    	String search = s.toString().toLowerCase();
		    	
		    	String[] fileNames = filterImages(search);
		    	if (fileNames != null) {
		    		populateList(fileNames);
		    		lv.setAdapter(adapter);
		    	} else if (adapter != null) {
		    		lv.setAdapter(null);
		    	}
		    }
		});
	}
	
}
