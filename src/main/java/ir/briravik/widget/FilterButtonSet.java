package ir.briravik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ir.briravik.c.field.ChoiceOption;
import ir.briravik.controller.fieldorganizer.file.FilterModifiedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (or column) of filter buttons, one per option. Buttons are addressed by their option
 * index, so the set is sized to the highest index plus one. In a single-choice set a tap selects
 * that button and clears the others; in a multiple-choice set a tap toggles it.
 */
public class FilterButtonSet extends LinearLayout {

    /** The buttons by option index; a slot nothing was added for stays null. */
    public CompoundButton[] buttons = new CompoundButton[0];
    private boolean multiple;
    /** Whether the last tap changed the selection, i.e. the tapped button was not checked. */
    private boolean lastClickChanged;

    public FilterButtonSet(Context context, int count, boolean multiple) {
        super(context);
        configure(count, multiple, false);
    }

    public FilterButtonSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the set for count options; vertical stacks the buttons.
     */
    public final void configure(int count, boolean multiple, boolean vertical) {
        this.buttons = new CompoundButton[count];
        this.multiple = multiple;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    public final CompoundButton addButton(ChoiceOption option, OnClickListener listener) {
        return addButton(View.NO_ID, option.index, option.label, listener);
    }

    /**
     * The listener hears the button's text and whether the tap changed the selection.
     */
    public final CompoundButton addButton(ChoiceOption option, final FilterModifiedListener listener) {
        return addButton(View.NO_ID, option.index, option.label, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterModified(((CompoundButton) v).getText().toString(), lastClickChanged);
            }
        });
    }

    public final CompoundButton addButton(int viewId, int index, String text, final OnClickListener listener) {
        final CompoundButton button = new CheckBox(getContext());
        if (viewId != View.NO_ID) {
            button.setId(viewId);
        }
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the button; a single-choice set keeps it checked.
                lastClickChanged = ((CompoundButton) v).isChecked();
                if (!multiple) {
                    for (CompoundButton other : buttons) {
                        if (other != null) {
                            other.setChecked(other == v);
                        }
                    }
                }
                listener.onClick(v);
            }
        });
        buttons[index] = button;
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Checks the button of this option index; in a single-choice set the others are cleared.
     */
    public final void selectButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) {
                continue;
            }
            if (i == index) {
                buttons[i].setChecked(true);
            } else if (!multiple) {
                buttons[i].setChecked(false);
            }
        }
    }

    /**
     * The checked buttons, by option index.
     */
    public final List<CompoundButton> getSelectedButtons() {
        List<CompoundButton> selected = new ArrayList<CompoundButton>();
        for (CompoundButton button : buttons) {
            if (button != null && button.isChecked()) {
                selected.add(button);
            }
        }
        return selected;
    }
}
