/*
 * Offers one button that asks for text and adds it to the logo editor as a new text layer, the
 * only one left selected. Position and size are defined for a 540px reference and scaled to the
 * screen's longer side. Color, font, bold and italic come from the editor's current defaults, and
 * blank input adds nothing.
 */
package com.dravidex.logomaker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;

public class TextFragment extends Fragment {

    Button addTextButton;

    // Scales a size given for a 540px reference to the screen's longer side.
    float scaleToScreen(float size) {
        // Example: on a 1080x1920 screen, 50 becomes 50 * 1920 / 540 = 177.8, which the callers
        // truncate to 177.
        return size * Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) / 540f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_two, container,
                false);

        addTextButton = (Button) rootView.findViewById(R.id.add_text);

        addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.enter_text).inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText("Add").negativeText("Cancel")
                        .input("Logo Text", "", new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog,
                                    CharSequence input) {
                                String inputText = input.toString();
                                // Input made only of spaces and newlines is ignored, but tabs and
                                // other whitespace still count as text.
                                if (inputText.length() > 0
                                        && inputText
                                        .replace("\n", "")
                                        .replace(" ", "").length() > 0) {
                                    // Called before any layer changes, so whatever it records
                                    // reflects the editor without the new text.
                                    LogoMakerActivity.editor.pushState();
                                    int x = (int) scaleToScreen(50);
                                    int y = (int) scaleToScreen(50);
                                    // On a 1080x1920 screen, x and y are 177 and size is 45 * 1920
                                    // / 540 = 160.
                                    int size = (int) scaleToScreen(45);
                                    int color = LogoMakerActivity.editor.state.color;
                                    int f = LogoEditor.getCurrentFont();
                                    boolean bold = LogoMakerActivity.editor.defaultBold;
                                    boolean italic = LogoMakerActivity.editor.defaultItalic;
                                    TextElement t = new TextElement(x, y, size,
                                            color, f, inputText, bold,
                                            italic, 0, 0, 0, getContext());
                                    // Every existing layer is deselected so the new text is the
                                    // only selected layer.
                                    for (BaseLayer l : LogoMakerActivity.editor.state.layers) {
                                        l.setSelected(false);
                                    }
                                    t.setSelected(true);
                                    t.setLocked(false);
                                    // x is set to half the text width and the layer is refreshed
                                    // before it is added.
                                    t.setX(t.getWidth() / 2);
                                    t.refresh();
                                    LogoMakerActivity.editor.addObject(t);
                                    LogoMakerActivity.editor.invalidate();
                                }
                            }

                        })
                        .show();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
