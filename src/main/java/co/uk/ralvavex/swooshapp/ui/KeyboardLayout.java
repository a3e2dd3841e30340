/*
 * GridLayout that fixes its column widths and row heights with invisible Space views, so the
 * grid's cells take those sizes. The constructor sets the grid size from the Keyboard model and
 * then calls addSpaces. That method puts one zero-height Space per column in row 0 and one
 * zero-width Space per row in column 0. Each Space is sized by the Keyboard for the given fragment
 * width or height, and buttonSpacing separates them.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.model.Keyboard;

public class KeyboardLayout extends GridLayout {

    private int rowsForOrientation;
    private int columnsForOrientation;
    private int buttonSpacing;
    private Keyboard keyboard;
    private Context context;
    private int fragmentWidth,fragmentHeight;

    public KeyboardLayout(Context context, Keyboard keyboard,int fragmentWidth,int fragmentHeight) {
        super(context);
        this.keyboard = keyboard;
        this.context = context;
        this.fragmentWidth = fragmentWidth;
        this.fragmentHeight = fragmentHeight;
        buttonSpacing = getResources().getDimensionPixelSize(R.dimen.button_spacing);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(HORIZONTAL);
        // The sizing counts for the current orientation are passed on separately from the grid's
        // own column and row counts.
        columnsForOrientation = keyboard.getColumnsForOrientation(context);
        rowsForOrientation = keyboard.getRowsForOrientation(context);
        // The counts are set before addSpaces, because GridLayout rejects specs that go beyond its
        // column or row count.
        setColumnCount(keyboard.getCol());
        setRowCount(keyboard.getRow());
        addSpaces();
    }

    private void addSpaces() {
        for (int i = 0; i < keyboard.getCol(); i++) {
            Space space = new Space(getContext());
            final GridLayout.Spec rowSpec = GridLayout.spec(0);
            final GridLayout.Spec columnSpec = GridLayout.spec(i);
            LayoutParams layoutParams = new LayoutParams(rowSpec, columnSpec);
            layoutParams.width = keyboard.calculateKeyWidth(context.getApplicationContext(), columnsForOrientation, i, fragmentWidth);
            layoutParams.height = 0;
            // The last column gets no right margin, so spacing appears only between columns; every
            // Space has a top margin of buttonSpacing.
            if (i == keyboard.getCol() - 1) {
                layoutParams.setMargins(0, buttonSpacing, 0, 0);
            } else {
                layoutParams.setMargins(0, buttonSpacing, buttonSpacing, 0);
            }
            space.setLayoutParams(layoutParams);
            addView(space, layoutParams);
        }
        // getRowCount() equals the keyboard.getRow() value set in the constructor. This loop and
        // the one above both place a Space in cell (0,0), which GridLayout allows.
        for (int i = 0; i < getRowCount(); i++) {
            Space space = new Space(getContext());
            final GridLayout.Spec rowSpec = GridLayout.spec(i, 1);
            final GridLayout.Spec columnSpec = GridLayout.spec(0, 1);
            LayoutParams layoutParams = new LayoutParams(rowSpec, columnSpec);
            layoutParams.width = 0;
            layoutParams.height = keyboard.calculateKeyHeight(context.getApplicationContext(), rowsForOrientation, i, 1, fragmentHeight);
            if(i==getRowCount()-1)
            {
                layoutParams.setMargins(0, buttonSpacing, 0, 0);
            }
            else {
                layoutParams.setMargins(0, buttonSpacing, buttonSpacing, 0);
            }
            space.setLayoutParams(layoutParams);
            addView(space, layoutParams);
        }
    }
}
