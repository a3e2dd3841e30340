/*
 * Backs an Android list of till-roll lines, binding each TillRollLine to a recycled row and
 * painting a per-row background. The adapter holds the caller's own list, and the public mutators
 * (add, merge, remove, requantify, replace, clear) change it in place and mostly notify the list.
 * Lines form a one-level tree through parentId, which the background painting uses to group
 * children under a parent. A synthetic COMPS line carries the negated total of all compliment
 * lines, so the compliments cancel out in getTillRollTotal. The refundMode, infoMode and
 * selectedItemId flags only change colours, which rows pick up when they are next bound.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.model.TillRollLine;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * List adapter whose rows are bound by getView and styled by applyBackground, both reading the
 * shared tillRollLines list.
 */
public class TillRollAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<TillRollLine> tillRollLines;
    /**
     * When true, applyBackground paints refundable line types red; setRefundMode does not trigger
     * a redraw by itself.
     */
    private boolean refundMode = false;
    /**
     * Compared against each line's parentId, so it holds a TillRollLine item id, not a list
     * position; it starts at 0, and parentId 0 never counts as selected.
     */
    private long selectedItemId;
    /**
     * When true, stored lines keep their type colours instead of the stored colours.
     */
    public boolean infoMode = false;

    public TillRollAdapter(Context context, ArrayList<TillRollLine> tillRollLines) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        // The list is kept by reference, so the caller and the adapter see each other's changes;
        // outside changes need notifyDataSetChanged to show.
        this.tillRollLines = tillRollLines;
    }
    
    @Override
    public int getCount() {
        return this.tillRollLines.size();
    }

    @Override
    public TillRollLine getItem(int idx) {
        return this.tillRollLines.get(idx);
    }

    /**
     * Linear scan that returns the first line whose item id matches, or null when none does.
     */
    public TillRollLine getItemById(long itemId) {
        for(TillRollLine tillRollLine : this.tillRollLines) {
            if(tillRollLine.getItemId() == itemId) {
                return tillRollLine;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first line with this item id; when no line matches, the loop runs
     * to the end and the result equals getCount().
     */
    public int getItemPosition(long itemId) {
        int pos = 0;

        for(TillRollLine tillRollLine : this.tillRollLines) {
            if(tillRollLine.getItemId() == itemId) {
                break;
            }
            pos++;
        }

        return pos;
    }

    /**
     * Collects every line whose parentId equals the given id, in list order; an empty list means
     * the line has no children.
     */
    public ArrayList<TillRollLine> getItemChildren(long parentItemId) {
        ArrayList<TillRollLine> children = new ArrayList<>();

        for(TillRollLine tillRollLine : this.tillRollLines) {
            if(tillRollLine.getParentId() == parentItemId) {
                children.add(tillRollLine);
            }
        }

        return children;
    }

    /**
     * Merges by item id: a line already present gains one unit, and newLine's own quantity and
     * price are ignored; newLine is only appended when no line matches.
     */
    public void addLine(TillRollLine newLine){
        boolean lineFound = false;
        // UK symbols fix the decimal separator to '.', so Float.parseFloat can read the formatted
        // text back; "#.##" keeps at most two decimals.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.UK));

        for(TillRollLine line : this.tillRollLines){
            if(line.getItemId() == newLine.getItemId()) {
                // The unit price is worked out from the stored total before the quantity changes.
                // For example, price 10.0 at qty 3 gives 3.3333333; at qty 4 that is 13.333333,
                // which is stored as 13.33.
                float unitPrice = line.getPrice() / line.getQty();
                lineFound = true;
                line.setQty(line.getQty() + 1);
                line.setPrice(
                    Float.parseFloat(decimalFormat.format(unitPrice * line.getQty()))
                );
                // Stops at the first match, so only one line is merged.
                break;
            }
        }

        if(lineFound == false) {
            this.tillRollLines.add(newLine);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Removes the first line with this item id; if that line was a compliment, it then rebuilds or
     * drops the COMPS total line.
     */
    public void removeLine(long itemId){
        boolean compliment = false;

        for(TillRollLine line : this.tillRollLines) {
            if(line.getItemId() == itemId) {
                compliment = line.isCompliment();
                // The break straight after remove matters, because going on with the for-each
                // after changing the list would throw ConcurrentModificationException.
                this.tillRollLines.remove(line);
                this.notifyDataSetChanged();
                break;
            }
        }

        // make sure the compliments master line is updated
        if(compliment) {
            // Sums the prices of the compliment lines that are left, while noting the COMPS line
            // so its price can be reset to minus that sum.
            float topValue = 0;
            TillRollLine topLine = null;

            for(TillRollLine line : this.tillRollLines) {
                if(line.isCompliment()) {
                    topValue += line.getPrice();
                }
                // collect the "top" line for later...
                if(line.getItemType() == TillRollLine.Code.COMPS) {
                    topLine = line;
                }
            }

            if(topLine != null) {
                // For example, compliments of 3.50 and 2.00 left give topValue 5.5 and a COMPS
                // price of -5.5; with none left, the COMPS line is removed.
                if (topValue > 0) {
                    topLine.setPrice(topValue * -1);
                } else {
                    this.tillRollLines.remove(topLine);
                }
            }
        }
    }

    /**
     * Removes by object identity or equals rather than by item id, so compliment totals are not
     * recalculated here.
     */
    public void removeLine(TillRollLine line){
        this.tillRollLines.remove(line);
        this.notifyDataSetChanged();
    }

    /**
     * Sets an absolute quantity and scales the price by the stored unit price, rounded to two
     * decimals in the same way as addLine; unknown ids are ignored.
     */
    public void updateQty(long itemId, int newQty) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.UK));
        TillRollLine line = this.getItemById(itemId);

        if(line == null) {
            return;
        }

        // store the unit price
        float unitPrice = line.getPrice() / line.getQty();
        line.setQty(newQty);
        line.setPrice(
            Float.parseFloat(decimalFormat.format(unitPrice * newQty))
        );

        this.notifyDataSetChanged();
    }


    /**
     * Replaces the contents of the existing list instead of swapping the reference, so the list
     * shared with the caller stays the same object.
     */
    public void updateLines(ArrayList<TillRollLine> newLines){
        this.tillRollLines.clear();
        this.tillRollLines.addAll(newLines);
        this.notifyDataSetChanged();
    }

    /**
     * Sums every line's price, including negative ones such as the COMPS line, so compliments net
     * out; the float prices are added up in double.
     */
    public double getTillRollTotal(){
        double total = 0;

        for(TillRollLine line : this.tillRollLines) {
            total += line.getPrice();
        }

        return total;
    }

    /**
     * Hands out the adapter's own backing list, so edits through it skip notifyDataSetChanged
     * unless the caller calls it.
     */
    public ArrayList<TillRollLine> getTillRollLines() {
        return tillRollLines;
    }

    public void clearAdapter(){
        this.tillRollLines.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Id 0 means no parent, and it returns null before the scan, so a row with parentId 0 never
     * resolves to the COMPS line, whose item id is also 0.
     */
    public TillRollLine getParentById(long parentId) {
        TillRollLine parentLine = null;
        if(parentId == 0) {
            return null;
        }
        for(TillRollLine line : this.tillRollLines) {
            if(line.getItemId() == parentId) {
                // the last matching line wins (there should only be one)
                parentLine = line;
            }
        }

        return parentLine;
    }


    /**
     * Row ids reported to the list are just positions, not TillRollLine item ids.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }


    /**
     * Uses the view-holder pattern: the four TextViews are looked up once per inflated row and
     * stored in the row's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TillRollRowHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_till_roll, parent, false);
            holder = new TillRollRowHolder();
            holder.productQuantity = (TextView) convertView.findViewById(R.id.product_quantity);
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
            holder.productSuperscript = (TextView) convertView.findViewById(R.id.product_superscript);

            convertView.setTag(holder);
        } else {
            holder = (TillRollRowHolder) convertView.getTag();
        }

        // A null entry is returned unstyled, keeping whatever the recycled view last showed.
        TillRollLine rowData = tillRollLines.get(position);

        if(rowData == null) {
            return convertView;
        }

        // Density scale for converting dp to pixels below; adding 0.5 before the int cast rounds,
        // so 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        final float scale = convertView.getContext().getResources().getDisplayMetrics().density;

        // Recycled rows keep the visibility, colours and quantity width of the line they showed
        // before, so all of these are reset to defaults before the per-type switch changes them.
        holder.productQuantity.setVisibility(View.VISIBLE);
        holder.productQuantity.setTextColor(Color.BLACK);

        holder.productName.setVisibility(View.VISIBLE);
        holder.productName.setTextColor(Color.BLACK);

        holder.productPrice.setVisibility(View.VISIBLE);
        holder.productPrice.setTextColor(Color.BLACK);

        holder.productSuperscript.setVisibility(View.VISIBLE);
        holder.productSuperscript.setTextColor(Color.BLACK);

        int quantityWidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.till_roll_quantity_width);
        holder.productQuantity.setLayoutParams(
            new RelativeLayout.LayoutParams(quantityWidth, RelativeLayout.LayoutParams.MATCH_PARENT)
        );

        holder.productQuantity.setText(String.valueOf(rowData.getQty()));
        holder.productName.setText(rowData.getDesc());
        // Always two decimals with a '.' separator, so 7.5 shows as 7.50.
        holder.productPrice.setText(String.format(Locale.UK, "%.2f", rowData.getPrice()));

        // The superscript shows "*" for a compliment, otherwise the price level when it is above
        // 0, otherwise nothing.
        String priceLevel = rowData.getPriceLevel() > 0 ? String.valueOf(rowData.getPriceLevel()) : "";
        String compliment = rowData.isCompliment() ? "*" : priceLevel;

        holder.productSuperscript.setText(compliment);

        switch (rowData.getItemType()) {
            // Generic lines hide each field that is empty or zero, and take a text colour from the
            // line when one is given.
            case TillRollLine.Code.GENERIC:
                if(rowData.getQty() == 0) {
                    holder.productQuantity.setVisibility(View.INVISIBLE);
                }

                if(rowData.getPrice() == 0) {
                    holder.productPrice.setVisibility(View.INVISIBLE);
                }

                if(TextUtils.isEmpty(rowData.getDesc())) {
                    holder.productName.setVisibility(View.INVISIBLE);
                }


                if(TextUtils.isEmpty(rowData.getFc()) == false) {
                    // getFc must be in a format Color.parseColor accepts, such as "#RRGGBB";
                    // otherwise parseColor throws IllegalArgumentException.
                    holder.productQuantity.setTextColor(Color.parseColor(rowData.getFc()));
                    holder.productName.setTextColor(Color.parseColor(rowData.getFc()));
                    holder.productPrice.setTextColor(Color.parseColor(rowData.getFc()));
                    holder.productSuperscript.setTextColor(Color.parseColor(rowData.getFc()));
                }

                break;
            case TillRollLine.Code.PRIORITY_GROUP:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productName.setTextColor(convertView.getResources().getColor(R.color.tory_blue));
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.productSuperscript.setVisibility(View.INVISIBLE);
                break;
            case TillRollLine.Code.PRIORITY_ALLTOGETHER:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productName.setTextColor(convertView.getResources().getColor(R.color.tory_blue));
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.productSuperscript.setVisibility(View.INVISIBLE);
                // Narrows the quantity column to 15 dp, which shifts the name left compared with
                // the default width.
                holder.productQuantity.setLayoutParams(
                    new RelativeLayout.LayoutParams((int) ((15 * scale) + 0.5f), RelativeLayout.LayoutParams.MATCH_PARENT)
                );
                break;
            case TillRollLine.Code.PLUSALE:
                holder.productQuantity.setVisibility(View.VISIBLE);
                holder.productName.setTextColor(Color.BLACK);
                holder.productPrice.setVisibility(View.VISIBLE);
                holder.productPrice.setTextColor(Color.BLACK);
                holder.productSuperscript.setVisibility(View.VISIBLE);
                holder.productSuperscript.setTextColor(Color.BLACK);
                break;
            case TillRollLine.Code.MODSALE:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productName.setTextColor(Color.RED);
                holder.productPrice.setTextColor(Color.RED);
                holder.productSuperscript.setTextColor(Color.RED);
                break;
            case TillRollLine.Code.REFUND_REASON:
            case TillRollLine.Code.FREEMSG:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productName.setTextColor(Color.RED);
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.productSuperscript.setVisibility(View.INVISIBLE);
                break;
            case TillRollLine.Code.COMO:
            case TillRollLine.Code.LOYALTY_DISCOUNT:
            case TillRollLine.Code.LOYALTY_AUTO_DISCOUNT:
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.productQuantity.setVisibility(View.INVISIBLE);
                break;
            case TillRollLine.Code.SERVICE_AMT:
            case TillRollLine.Code.SERVICE_PERC:
            case TillRollLine.Code.GRATUITIES:
            case TillRollLine.Code.DEPOSIT_REFUNDED:
            case TillRollLine.Code.DEPOSIT_NUM_REDEEMED:
            case TillRollLine.Code.DEPOSIT_REDEEMED:
            case TillRollLine.Code.DISC_AMT:
            case TillRollLine.Code.DISC_PERC:
            // These adjustment lines narrow the quantity column unless their parent is a
            // LOYALTY_SWIPE line.
            case TillRollLine.Code.COMPS:
                holder.productQuantity.setVisibility(View.INVISIBLE);

                TillRollLine parentLine = this.getParentById(rowData.getParentId());

                // children of a 135 line keep the default quantity width
                if(parentLine == null || parentLine.getItemType() != TillRollLine.Code.LOYALTY_SWIPE) {
                    int quantityWidth2 = (int) ((15 * scale) + 0.5f);
                    holder.productQuantity.setLayoutParams(
                        new RelativeLayout.LayoutParams(quantityWidth2, RelativeLayout.LayoutParams.MATCH_PARENT)
                    );
                }

                break;
            case TillRollLine.Code.COMO_PAYMENT:
                holder.productPrice.setVisibility(View.INVISIBLE);
                break;
            case TillRollLine.Code.LOYALTY_SWIPE:
                holder.productPrice.setVisibility(View.INVISIBLE);

                // A swipe line shows a count only when there is more than one.
                if(rowData.getQty() > 1) {
                    holder.productQuantity.setVisibility(View.VISIBLE);
                } else {
                    holder.productQuantity.setVisibility(View.INVISIBLE);
                }

                break;
            case TillRollLine.Code.LOYALTY_NAME:
            case TillRollLine.Code.LOYALTY_MESSAGE:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productName.setTextColor(Color.RED);
                holder.productPrice.setVisibility(View.INVISIBLE);
                break;
            case TillRollLine.Code.BOOKING_NAME:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.productSuperscript.setVisibility(View.INVISIBLE);

                holder.productName.setTextColor(Color.RED);

                // Booking names use a 25 dp quantity column, wider than the 15 dp used by the
                // other narrowed types.
                holder.productQuantity.setLayoutParams(
                    new RelativeLayout.LayoutParams((int) ((25 * scale) + 0.5f), RelativeLayout.LayoutParams.MATCH_PARENT)
                );
                break;
            // Types not listed keep the default colours and only hide the quantity.
            default:
                holder.productQuantity.setVisibility(View.INVISIBLE);
                break;
        }

        // apply a background style to the till roll item.
        this.applyBackground(convertView, rowData, position);

        return convertView;
    }

    /**
     * Applies a background to the till roll item
     *
     * @param tillRollItem the till roll list item to apply the background to
     * @param tillRollDataItem the corresponding TillRollLine object
     * @param pos the position of the line in the till roll
     */
    private void applyBackground(final View tillRollItem, final TillRollLine tillRollDataItem, final int pos) {
        // Builds two layered backgrounds, a normal one (a dark bar under a light bar) and an
        // activated one (the window colour under the selection colour); insets on the top layer
        // let the bottom layer show as separators.
        LayerDrawable normalDrawable, selectedDrawable;

        // layerdrawable for normal state + required drawables for style
        Drawable background[] = new Drawable[2];

        ShapeDrawable darkBar = new ShapeDrawable(new RectShape());
        ShapeDrawable lightBar = new ShapeDrawable(new RectShape());

        Drawable selectedBackground[] = new Drawable[2];

        ShapeDrawable paddingDrawable = new ShapeDrawable(new RectShape());
        ShapeDrawable colorDrawable = new ShapeDrawable(new RectShape());

        int darkBarColor, lightBarColor, paddingBackgroundColor, selectedBackgroundColor;

        darkBar.getPaint().setStyle(Paint.Style.FILL);
        lightBar.getPaint().setStyle(Paint.Style.FILL);
        paddingDrawable.getPaint().setStyle(Paint.Style.FILL);
        colorDrawable.getPaint().setStyle(Paint.Style.FILL);

        // The line type picks the base palette; the checks after the switch can then override it
        // in this order: stored, last child of the selected parent, refund mode. Refund mode is
        // applied last, so it wins.
        switch (tillRollDataItem.getItemType()) {
            case TillRollLine.Code.PLUSALE:
            case TillRollLine.Code.MODSALE:
            case TillRollLine.Code.REFUND_REASON:
            case TillRollLine.Code.FREEMSG:
            case TillRollLine.Code.PRIORITY_GROUP:
                darkBarColor = this.mContext.getResources().getColor(R.color.yellow_cream_dark);
                lightBarColor = this.mContext.getResources().getColor(R.color.yellow_cream);
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = this.mContext.getResources().getColor(R.color.yellow_cream);
                break;
            case TillRollLine.Code.SERVICE_AMT:
            case TillRollLine.Code.SERVICE_PERC:
            case TillRollLine.Code.GRATUITIES:
            case TillRollLine.Code.DEPOSIT_REFUNDED:
            case TillRollLine.Code.DEPOSIT_NUM_REDEEMED:
            case TillRollLine.Code.DEPOSIT_REDEEMED:
            case TillRollLine.Code.DISC_AMT:
            case TillRollLine.Code.DISC_PERC:
            case TillRollLine.Code.COMPS:
            case TillRollLine.Code.PRIORITY_ALLTOGETHER:
            case TillRollLine.Code.BOOKING_NAME:
            case TillRollLine.Code.LOYALTY_DISCOUNT:
            case TillRollLine.Code.LOYALTY_AUTO_DISCOUNT:
                darkBarColor = this.mContext.getResources().getColor(R.color.medium_gray);
                lightBarColor = this.mContext.getResources().getColor(R.color.light_gray);
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = this.mContext.getResources().getColor(R.color.light_gray);
                break;
            case TillRollLine.Code.GENERIC:
                if(TextUtils.isEmpty(tillRollDataItem.getBc())) {
                    darkBarColor = this.mContext.getResources().getColor(R.color.medium_gray);
                    lightBarColor = this.mContext.getResources().getColor(R.color.light_gray);
                    paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                    selectedBackgroundColor = this.mContext.getResources().getColor(R.color.light_gray);
                    break;
                }

                // The light bar uses the line's own colour, and the dark bar is that colour scaled
                // to 60% brightness.
                int bc = Color.parseColor(tillRollDataItem.getBc());

                darkBarColor = getDarkerColor(bc, 0.6f);
                lightBarColor = bc;
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = Color.parseColor(tillRollDataItem.getBc());
                break;
            case TillRollLine.Code.COMO:
                darkBarColor = this.mContext.getResources().getColor(R.color.cadet_blue_dark);
                lightBarColor = this.mContext.getResources().getColor(R.color.cadet_blue);
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = this.mContext.getResources().getColor(R.color.cadet_blue);
                break;
            case TillRollLine.Code.LOYALTY_NAME:
            case TillRollLine.Code.LOYALTY_MESSAGE:
            case TillRollLine.Code.LOYALTY_SWIPE:
            case TillRollLine.Code.COMO_PAYMENT:
                darkBarColor = this.mContext.getResources().getColor(R.color.money_green_dark);
                lightBarColor = this.mContext.getResources().getColor(R.color.money_green);
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = this.mContext.getResources().getColor(R.color.money_green);
                break;
            default:
                darkBarColor = this.mContext.getResources().getColor(R.color.medium_gray);
                lightBarColor = this.mContext.getResources().getColor(R.color.light_gray);
                paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
                selectedBackgroundColor = this.mContext.getResources().getColor(R.color.light_gray);
                break;
        }

        // change the colours if the item is stored and we're not on info mode
        if(!this.infoMode && tillRollDataItem.isStored() &&
            new HashSet<>(Arrays.asList(TillRollLine.Code.PLUSALE, TillRollLine.Code.MODSALE, TillRollLine.Code.FREEMSG, TillRollLine.Code.PRIORITY_GROUP)).contains(tillRollDataItem.getItemType())
        ) {
            darkBarColor = this.mContext.getResources().getColor(R.color.cadet_blue_dark);
            lightBarColor = this.mContext.getResources().getColor(R.color.cadet_blue);
            paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
            selectedBackgroundColor = this.mContext.getResources().getColor(R.color.cadet_blue);
        }

        // For the last child of the selected parent, the dark bar takes the window colour, so its
        // bottom strip matches the window rather than showing a dark separator.
        if(this.tillRollLines.get(pos).getParentId() > 0 && this.selectedItemId == this.tillRollLines.get(pos).getParentId()) {
            if(this.isLastChild(this.tillRollLines.get(pos))) {
                darkBarColor = this.mContext.getResources().getColor(R.color.window_background);
            }
        }

        // if refund mode, paint refundable items red
        if(this.refundMode && new HashSet<>(Arrays.asList(TillRollLine.Code.PLUSALE, TillRollLine.Code.MODSALE, TillRollLine.Code.FREEMSG, TillRollLine.Code.REFUND_REASON)).contains(tillRollDataItem.getItemType())) {
            darkBarColor = this.mContext.getResources().getColor(R.color.dark_red);
            lightBarColor = this.mContext.getResources().getColor(R.color.light_red);
            paddingBackgroundColor = this.mContext.getResources().getColor(R.color.window_background);
            selectedBackgroundColor = this.mContext.getResources().getColor(R.color.light_red);
        }

        darkBar.getPaint().setColor(darkBarColor);
        lightBar.getPaint().setColor(lightBarColor);
        // colorDrawable is the bottom selected layer and gets the window colour, while
        // paddingDrawable is the top layer and gets the selection colour; the naming is crossed
        // over.
        colorDrawable.getPaint().setColor(paddingBackgroundColor);
        paddingDrawable.getPaint().setColor(selectedBackgroundColor);

        background[0] = darkBar;
        background[1] = lightBar;

        normalDrawable = new LayerDrawable(background);

        // Lines with item type REFUND_REASON never count as parents here, because isParent returns
        // false for them.
        if(this.isParent(this.tillRollLines.get(pos)) || (this.tillRollLines.get(pos).getParentId() > 0 && !this.isLastChild(this.tillRollLines.get(pos)))) {
            // parents and children other than the last one get no separator line
            normalDrawable.setLayerInset(1, 0, 0, 0, 0);
        } else {
            // The 1 px bottom inset exposes the dark bar as a thin separator under the row.
            normalDrawable.setLayerInset(1, 0, 0, 0, 1);
        }

        selectedBackground[0] = colorDrawable;
        selectedBackground[1] = paddingDrawable;

        selectedDrawable = new LayerDrawable(selectedBackground);

        if(this.isParent(this.tillRollLines.get(pos))) {
            // Parents show the window colour only above their highlight, leaving the bottom open
            // so it joins their children.
            selectedDrawable.setLayerInset(1, 0, 3, 0, 0);
        } else if(this.tillRollLines.get(pos).getParentId() > 0 && this.selectedItemId == this.tillRollLines.get(pos).getParentId()) {
            // the last child of the selected parent closes the highlight with a bottom bar
            if(this.isLastChild(this.tillRollLines.get(pos))) {
                // Here the normal drawable gets a 3 px bottom strip, which uses the window colour
                // set earlier for this case.
                normalDrawable.setLayerInset(1, 0, 0, 0, 3);
            } else{
                selectedDrawable.setLayerInset(1, 0, 3, 0, 3);
            }
        } else {
            selectedDrawable.setLayerInset(1, 0, 3, 0, 3);
        }

        StateListDrawable states = new StateListDrawable();

        // StateListDrawable uses the first state set that matches, so the activated entry must
        // come before the empty catch-all.
        states.addState(new int[]{android.R.attr.state_activated}, selectedDrawable);
        states.addState(new int[]{}, normalDrawable);

        // Children of the selected parent have the activated state set on the drawable, tying them
        // to the parent's highlight.
        if(this.tillRollLines.get(pos).getParentId() > 0 && this.selectedItemId == this.tillRollLines.get(pos).getParentId()) {
            states.setState(new int[]{android.R.attr.state_activated});
        }

        tillRollItem.setBackground(states);
        // Padding is set after setBackground, which can change the view's padding from the
        // drawable.
        tillRollItem.setPadding(0, 10, 0, 10);
    }

    /**
     * Checks to see if any other line has the current tillRollLine row as its parent.
     *
     * @param currentTillRollLine the line object to check against.
     * @return boolean if the row has children (always false for item type 71).
     */
    private boolean isParent(final TillRollLine currentTillRollLine) {

        // Lines of this type are excluded before the scan and never count as parents.
        if(currentTillRollLine.getItemType() == TillRollLine.Code.REFUND_REASON) {
            return false;
        }

        boolean isParent = false;

        // True as soon as any line names this line's item id as its parent.
        for (TillRollLine line : this.tillRollLines) {
            if (line.getParentId() == currentTillRollLine.getItemId()) {
                isParent = true;
                break;
            }
        }

        return isParent;
    }

    /**
     * Checks to see if the current tillRollLine row is the last child of a parent
     *
     * @param currentTillRollLine the line to check against.
     * @return boolean indicating if the line is the last child of a parent.
     */
    private boolean isLastChild(final TillRollLine currentTillRollLine){
        // Compares the index of the last line sharing this line's parentId with the first index
        // holding this line's item id; top-level lines share parentId 0, so the last top-level
        // line also passes.
        int lastChildPos = -1, currentLinePos = -1;
        boolean isLastChild = false;

        for(int i = 0; i < this.tillRollLines.size(); i++){
            if(this.tillRollLines.get(i).getParentId() == currentTillRollLine.getParentId()){
                lastChildPos = i;
            }
        }

        for(int i = 0; i < this.tillRollLines.size(); i++){
            if(this.tillRollLines.get(i).getItemId() == currentTillRollLine.getItemId()){
                currentLinePos = i;
                break;
            }
        }

        if(lastChildPos == currentLinePos){
            isLastChild = true;
        }

        return isLastChild;
    }

    /**
     * Invalidating makes the list rebuild its rows, so highlight groups are painted again for the
     * new selection.
     */
    public void setSelectedItemId(long selectedItemId) {
        this.selectedItemId = selectedItemId;
        this.notifyDataSetInvalidated();
    }

    public void setRefundMode(boolean refundOnOff) {
        this.refundMode = refundOnOff;
    }

    /**
     * Sums every compliment line (not counting the COMPS line itself), then creates or updates one
     * COMPS line at minus that sum; with no compliments it returns and leaves any existing COMPS
     * line as it is. The list is not notified here.
     */
    public void addCompsLine() {
        float compPrice = 0;
        boolean compsFound = false;
        TillRollLine compsLine = null;

        // lets look for a comps line as well as current compliment qty
        for(TillRollLine line : this.tillRollLines) {
            // compliments line exists, store
            if(line.getItemType() == TillRollLine.Code.COMPS) {
                compsLine = line;
            } else {
                // compliments found, update the compsLine total
                if(line.isCompliment()) {
                    compsFound = true;
                    compPrice += line.getPrice();
                }
            }
        }

        // if no compliments found, lets not output the comp line
        if(!compsFound) {
            return;
        }

        // compliments line doesn't exist, lets add a new one
        if(compsLine == null) {
            TillRollLine newCompsLine = new TillRollLine();
            // Item id 0 and parentId 0 mark the COMPS line as top-level, and because it is not a
            // compliment it is not counted in later sums.
            newCompsLine.setItemId(0);
            newCompsLine.setItemType(TillRollLine.Code.COMPS);
            newCompsLine.setParentId(0);
            newCompsLine.setQty(1);
            newCompsLine.setDesc("Complimentaries");
            newCompsLine.setPrice(compPrice * -1);
            newCompsLine.setCompliment(false);
            this.tillRollLines.add(newCompsLine);
        } else{
            // lets just update the comps line total
            compsLine.setPrice(compPrice * -1);
        }
    }

    /**
     * Scales the red, green and blue channels by factor and keeps alpha; each *= truncates back to
     * int. For example, 0xFF804020 at 0.6 gives 0xFF4C2613 (128→76, 64→38, 32→19).
     */
    private static int getDarkerColor(int mColor, float factor){
        int A = (mColor >> 24) & 0xff;
        int R = (mColor >> 16) & 0xff;
        int G = (mColor >> 8) & 0xff;
        int B = (mColor) & 0xff;

        R *= factor;
        G *= factor;
        B *= factor;

        return (A << 24) | (R << 16) | (G << 8) | B;
    }



    /**
     * Caches a row's four TextViews in the view tag so recycled rows skip findViewById.
     */
    static class TillRollRowHolder {
        TextView productQuantity, productName, productPrice, productSuperscript;
    }
}
