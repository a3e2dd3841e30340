/*
 * A till key button built from a Key model. It places itself in a GridLayout, paints a gradient
 * background and an optional corner triangle, and overlays a state count or edge text. The
 * constructor decides whether a corner triangle is drawn, using the key's own corner settings or a
 * white top-right marker for three lookup or keyboard functions. buttonUISetup reads the Key given
 * to the two-argument constructor and returns layout params, and also sets the label, text sizing,
 * text colours and background. setState first undoes the previous state (re-enables the key, stops
 * flashing, restores the label) and then applies the new one, which onDraw also reads to paint its
 * overlay.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;

import androidx.appcompat.widget.AppCompatButton;

import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;

public class TillButton extends AppCompatButton {
    private Key btn;
    private Path trianglePath;
    /**
     * Starts empty so the corner comparisons in getEquilateralTriangle never meet null and fall
     * through to the branch that draws nothing.
     */
    private String cornerPlace = "";
    private int cornerColor;
    /**
     * Inset in pixels between the triangle's corner point and the view edges.
     */
    private int cornerMargin = 2;
    private Paint trianglePaint;
    private KeyState state;
    private KeyState defaultState;
    /**
     * Shared by both overlay texts in onDraw, so each use sets its own style, colour, alpha and
     * size again.
     */
    TextPaint statePaint= new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    public TillButton(Context context) {
        super(context);
    }


    public TillButton(Context context, Key key){
        super(context);
        this.btn = key;

        if(key.getCornerPosition()!=null){
            this.cornerPlace =key.getCornerPosition();
            this.cornerColor = Color.parseColor(key.getCornerColor());
            this.trianglePaint=new Paint();
            trianglePaint.setStyle(Paint.Style.FILL);
            trianglePaint.setColor(cornerColor);
        }else{
            // these key functions get a white marker in the top right corner
            if(key.getFunc()==Key.Code.LOOKUP_GROUP || key.getFunc()==Key.Code.SUB_GROUP || key.getFunc()==Key.Code.SHOW_KB){
                this.cornerPlace = "TOP_RIGHT";
                this.cornerColor = Color.parseColor("#FFFFFF");
                this.trianglePaint=new Paint();
                trianglePaint.setStyle(Paint.Style.FILL);
                trianglePaint.setColor(cornerColor);
            }
        }
    }

    public GridLayout.LayoutParams buttonUISetup(int width, int height, int numOfColumns){
        int spacing = getResources().getDimensionPixelSize(R.dimen.button_spacing);

        GridLayout.LayoutParams lp;

        // Key rows and columns count from 1 while GridLayout specs count from 0, so row 2 with
        // span 1 becomes spec(1, 1); a row or column of 0 or less leaves the button to automatic
        // placement.
        if(btn.getRow()>0 && btn.getCol()>0) {
            GridLayout.Spec rowSpec = GridLayout.spec(btn.getRow() - 1, btn.getRowSpan());
            GridLayout.Spec colSpec = GridLayout.spec(btn.getCol() - 1, btn.getColSpan());
            lp = new GridLayout.LayoutParams(rowSpec, colSpec);
        }else{
            lp = new GridLayout.LayoutParams();
        }
        // no right margin on the button that ends in the last column
        lp.setMargins(0, spacing, ((btn.getCol() + btn.getColSpan()) - 1)==numOfColumns?0:spacing, 0);
        lp.setGravity(Gravity.FILL);
        // Width scales with the column span (100 wide with span 2 gives 200), but height does not
        // scale with the row span.
        lp.width = width * btn.getColSpan();
        lp.height = height;

        // A "|" in the label marks a line break, which suits the two-line layout set below.
        String label = btn.getLabel().replace("|", "\n");

        setText(label);
        setTextSize(12);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the text shrinks to whichever preset from 8 to 12 dp fits; older
            // versions keep the fixed size of 12.
            setAutoSizeTextTypeUniformWithPresetSizes(new int[] { 8, 9, 10, 11, 12 }, TypedValue.COMPLEX_UNIT_DIP);
        }

        setSingleLine(false);
        setLines(2);

        setPadding(0,0,0,0);

        int textColor;

        try{
            textColor = Color.parseColor(btn.getTextColor());
        }catch (Exception ex){
            textColor = getResources().getColor(R.color.dark_text_color);
        }

        // Entries are matched in order: the first applies when the button is disabled, and the
        // empty set catches every other state.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{}
                },
                new int[]{
                        getResources().getColor(R.color.disabled_default_button_text),
                        textColor
                }
        ));

        applyBackground();

        return lp;
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(this.trianglePaint!=null) {
            // The path is rebuilt on each draw from the current size, so the triangle follows any
            // resize.
            trianglePath = getEquilateralTriangle(getWidth(), getHeight());
            canvas.drawPath(trianglePath, this.trianglePaint);
        }

        if(this.state!=null){
            String text = "";
            // A count of 0 or more is drawn as the number and -1 as "X"; any other negative count
            // draws nothing.
            if(state.getCount()>=0){
                text = String.valueOf(state.getCount());
            }else if(state.getCount()==-1){
                text = "X";
            }

            if(!TextUtils.isEmpty(text)){
                statePaint.setStyle(Paint.Style.FILL);
                statePaint.setColor(Color.WHITE);
                statePaint.setAlpha(90);
                // The count is as tall as the view and drawn at alpha 90 of 255, so the label
                // stays readable beneath it.
                statePaint.setTextSize(getHeight());
                Rect textBounds = new Rect();
                statePaint.getTextBounds(text,0,text.length(),textBounds);

                int xPos = (getWidth() / 2) - (textBounds.width() / 2);
                // This sets the baseline so the glyph bounds sit roughly in the middle: a height
                // of 100, bottom padding 0 and bounds 60 high give 100 - 20 = 80.
                int yPos = (getHeight() - getPaddingBottom()) - ((getHeight() - textBounds.height()) / 2);

                canvas.drawText(text, xPos, yPos, statePaint);
            }

            if(!TextUtils.isEmpty(state.getEdgeText())) {
                statePaint.setStyle(Paint.Style.FILL);
                statePaint.setColor(Color.parseColor(state.getEdgeColor()));
                statePaint.setAlpha(255);
                // Edge size is a percentage of the view height, so a height of 80 with size 25
                // gives a text size of 20.
                statePaint.setTextSize((getHeight() * state.getEdgeSize()) / 100);
                Rect textBounds = new Rect();
                statePaint.getTextBounds(state.getEdgeText(), 0, state.getEdgeText().length(), textBounds);
                float xPos, yPos;
                // Any edge position other than these four names, including a top-right one, lands
                // in the final top-right branch.
                if(state.getEdgePos().equals("TopLeft")){
                    xPos = 2;
                    yPos = textBounds.height()+2;
                }else if(state.getEdgePos().equals("BotLeft")){
                    xPos = 2;
                    yPos = getHeight() + getPaddingBottom() - 2;
                }else if(state.getEdgePos().equals("BotRight")){
                    xPos = getWidth() - textBounds.width()-2;
                    yPos = getHeight() + getPaddingBottom() - 4;
                }else if(state.getEdgePos().equals("Center")){
                    xPos = (getWidth() / 2) - (textBounds.width() / 2);
                    yPos = (getHeight() - getPaddingBottom()) - ((getHeight() - textBounds.height()) / 2);
                }else {
                    xPos = getWidth() - textBounds.width()-4;
                    yPos = textBounds.height()+2;
                }

                canvas.drawText(state.getEdgeText(), xPos, yPos, statePaint);
            }
        }

    }

    public KeyState getState() {
        return state;
    }

    public void setState(KeyState state){
        // Resetting first means a disabled key or flashing animation left by the previous state
        // does not carry over.
        resetKeyState();
        this.state = state;
        applyKeyState();
    }

    public KeyState getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(KeyState defaultState) {
        this.defaultState = defaultState;
    }

    private Path getEquilateralTriangle(int viewWidth, int viewHeight){
        Point origin;
        Point offset1;
        Point offset2;

        // Both legs run along the view edges from the corner point, each 10% of the width rounded
        // down (150 wide gives 15), so the shape is a right triangle. The path is left open, but
        // the FILL paint closes it when drawn.
        int triangleSideLengthBase = (int) Math.floor(viewWidth*0.1);

        if(cornerPlace.equals("TOP_LEFT")){
            origin = new Point(cornerMargin, cornerMargin);
            offset1 = new Point(origin.x, origin.y+triangleSideLengthBase);
            offset2 = new Point(origin.x+triangleSideLengthBase, origin.y);
        }else if(cornerPlace.equals("TOP_RIGHT")){
            origin = new Point(viewWidth - cornerMargin, cornerMargin);
            offset1 = new Point(origin.x-triangleSideLengthBase, origin.y);
            offset2 = new Point(origin.x, origin.y+triangleSideLengthBase);
        }else if(cornerPlace.equals("BOTTOM_LEFT")){
            origin = new Point(cornerMargin, viewHeight - cornerMargin);
            offset1 = new Point(origin.x, origin.y-triangleSideLengthBase);
            offset2 = new Point(origin.x+triangleSideLengthBase, origin.y);
        }else if(cornerPlace.equals("BOTTOM_RIGHT")){
            origin = new Point(viewWidth - cornerMargin, viewHeight - cornerMargin);
            offset1 = new Point(origin.x, origin.y-triangleSideLengthBase);
            offset2 = new Point(origin.x-triangleSideLengthBase, origin.y);
        }else{
            origin = null;
            offset1 = null;
            offset2 = null;
        }

        Path path = new Path();

        // any other corner position draws no corner
        if (origin == null) {
            return path;
        }
        path.moveTo(origin.x, origin.y);
        path.lineTo(offset1.x,offset1.y);
        path.lineTo(offset2.x,offset2.y);

        return path;
    }

    public void setFlashingMode(){
        // Alpha moves from full to half over 500 ms and back again, repeating until clearAnimation
        // is called.
        AlphaAnimation anim = new AlphaAnimation(1f, 0.5f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        startAnimation(anim);
    }

    private void applyBackground() {
        int gradientStart = Color.parseColor(btn.getGradStart());
        int gradientEnd = Color.parseColor(btn.getGradEnd());

        // An opaque light base sits under each gradient; this one drawable is shared as the bottom
        // layer of all three states.
        ShapeDrawable bg = new ShapeDrawable(new RectShape());
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.getPaint().setColor(getResources().getColor(R.color.light_background));

        GradientDrawable backgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        gradientStart,
                        gradientEnd
                });

        backgroundGradient.setCornerRadius(0f);

        LayerDrawable gradLayerDrawable = new LayerDrawable(new Drawable[] {bg, backgroundGradient});

        // The pressed look reuses the key's colours with the gradient running the other way.
        GradientDrawable pressedGradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        gradientStart,
                        gradientEnd
                });
        pressedGradient.setCornerRadius(0f);

        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[] {bg, pressedGradient});

        GradientDrawable disabledGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        getResources().getColor(R.color.disabled_default_button_background_start),
                        getResources().getColor(R.color.disabled_default_button_background_end)
                });

        disabledGradient.setCornerRadius(0f);

        LayerDrawable disabledDrawable = new LayerDrawable(new Drawable[] {bg, disabledGradient});

        // Pressed is checked before disabled, and the empty default comes last because it matches
        // every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
        stateListDrawable.addState(new int[] {}, gradLayerDrawable);

        this.setBackground(stateListDrawable);
    }

    public void applyKeyState(){
        // Expects state to be set already, as setState does; an empty state text keeps the current
        // label.
        if(!TextUtils.isEmpty(state.getText())){
            setText(state.getText());
        }
        if(state.isDisabled()){
            setEnabled(false);
            clearAnimation();
        }
        // A negative record id makes every alerted key flash. Otherwise only the key whose value
        // equals the record id flashes, so record id 3 flashes just the key with value 3.
        if(!state.isDisabled() && state.isAlert()){
            if(state.getRecordId()<0){
                this.setFlashingMode();
            }else if(state.getRecordId()>=0 && state.getRecordId()==btn.getValue()){
                this.setFlashingMode();
            }
        }
    }

    public void resetKeyState(){
        state = null;
        // Undoes everything applyKeyState may have changed: enabled state, animation and text.
        setEnabled(true);
        clearAnimation();
        // A state's replacement text goes with the state: the key shows its own label again.
        setText(btn.getLabel().replace("|", "\n"));
    }

    public Key getKey(){
        return this.btn;
    }

}
